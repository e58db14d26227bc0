package com.beldeto.secure.providers

/**
 * Battery state reported for a device.
 */
data class BatteryInfoRawData(
    val batteryHealthStatus: String,
    val batteryStatus: String,
    val batteryTemp: Int,
    val batteryLevel: Int,
    val batteryTotalCapacity: String)
