package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

/**
 * One Wi-Fi station setting of a WifiProfile.
 */
typealias WifiSetting = WifiStaConfig
