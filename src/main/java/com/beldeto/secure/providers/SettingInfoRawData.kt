package com.beldeto.secure.providers

/**
 * System settings reported for a device.
 */
data class SettingInfoRawData(
    val adbEnabled: String,
    val developmentSettingEnabled: String,
    val httpProxy: String,
    val dataRoaming: String,
    val allowMockLocation: String,
    val accessibilityEnabled: String,
    val defaultInputMethod: String,
    val touchExplorationEnabled: String,
    val screenOffTimeout: String)
