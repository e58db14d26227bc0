package com.beldeto.secure.providers

/**
 * Build and screen details reported for a device.
 */
data class BuildInfoRawData(
    val model: String,
    val brand: String,
    val manufacturer: String,
    val androidVersion: String,
    val sdkVersion: String,
    val kernelVersion: String,
    val fingerprint: String,
    val host: String,
    val screenResolution: String,
    val screenInches: String,
    val screenBrightness: String,
    val screenOffTimeout: String)
