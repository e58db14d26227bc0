/*
 * Describes a firmware package as a protobuf message: chip, device and firmware types, version,
 * peripheral id, and the dat and bin file bytes with their sizes.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Every field defaults to null, so a field missing from the input decodes as null.
 */
@Serializable
data class FirmwarePackage(
    @ProtoNumber(1) val chipType: ChipType? = null,
    @ProtoNumber(2) val deviceType: UInt? = null,
    @ProtoNumber(3) val firmwareType: FirmwareType? = null,
    @ProtoNumber(4) val firmwareVersion: FirmwareVersion? = null,
    @ProtoNumber(5) val peripheralId: UInt? = null,
    @ProtoNumber(6) val datFile: ByteArray? = null,
    @ProtoNumber(7) val datFileSize: UInt? = null,
    @ProtoNumber(8) val binFile: ByteArray? = null,
    @ProtoNumber(9) val binFileSize: UInt? = null,
)
