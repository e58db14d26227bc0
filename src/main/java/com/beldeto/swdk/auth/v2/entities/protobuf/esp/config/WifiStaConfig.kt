/*
 * Models a Wi-Fi station configuration as a protobuf message, with kotlinx.serialization tying
 * each field to a fixed protobuf field number.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Every field defaults to null, so a field missing from the encoded data decodes as null.
 */
@Serializable
data class WifiStaConfig(
    @ProtoNumber(1) val ssid: ByteArray? = null,
    @ProtoNumber(2) val password: ByteArray? = null,
    @ProtoNumber(3) val secmode: Int? = null,
    @ProtoNumber(4) val caKeyPem: ByteArray? = null,
    @ProtoNumber(5) val clientKeyPem: ByteArray? = null,
    @ProtoNumber(6) val clientCert: ByteArray? = null,
    @ProtoNumber(7) val antenna: Int? = null
)
