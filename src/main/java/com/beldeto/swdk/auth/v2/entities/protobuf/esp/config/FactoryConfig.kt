/*
 * Protobuf message carrying raw device id bytes, Wi-Fi MAC bytes and flash size.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * All fields default to null, so fields absent from the input decode as null.
 */
@Serializable
data class FactoryConfig(

    @ProtoNumber(1)
    val deviceId: ByteArray?=null,

    @ProtoNumber(2)
    val wifiMacAddress: ByteArray?=null,

    @ProtoNumber(3)
    val flashSize: FlashSize?=null,
)
