/*
 * Without @ProtoNumber, protobuf tags follow field order, so reordering these fields changes the
 * encoding.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

import kotlinx.serialization.Serializable

@Serializable
data class WifiProfileConfig(
    val wifiProfiles: WifiProfile? = null,
    val latestConnectedWifiConfigIndex: Int? = null
)
