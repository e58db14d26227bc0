package com.beldeto.secure.providers

/**
 * Identifiers reported for a device.
 */
data class DeviceIdRawData(
    val deviceId: String,
    val androidId: String,
    val gsfId: String,
    val googleAdId: String,
    val mediaDrmId: String,
    val vbMetaDigest: String)
