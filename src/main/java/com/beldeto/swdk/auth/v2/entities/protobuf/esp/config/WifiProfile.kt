/*
 * Protobuf message with tags 1 to 3 for a Wi-Fi profile; every field defaults to null when its tag
 * is missing from the input.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class WifiProfile(
    @ProtoNumber(1)
    val profileId: Long? = null,

    @ProtoNumber(2)
    val configs: List<WifiSetting>? = null,

    @ProtoNumber(3)
    val timestamp: Long? = null
)
