/*
 * Protobuf message for a firmware file. Each field is optional and defaults to null when it is
 * missing from the input.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class FirmwareFile(
    @ProtoNumber(1) val deviceType: UInt? = null,
    @ProtoNumber(2) val firmwareVersion: FirmwareVersion? = null,
    @ProtoNumber(3) val masterPackage: FirmwarePackage? = null,
    @ProtoNumber(4) val wifiPackage: FirmwarePackage? = null,
    @ProtoNumber(5) val peripheralPackages: List<FirmwarePackage>? = null
)
