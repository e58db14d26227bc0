package com.beldeto.secure.providers

/**
 * Risk labels reported for a device.
 */
data class RiskInfoRawData(
    val root: Boolean,
    val debug: Boolean,
    val multiple: Boolean,
    val xposed: Boolean,
    val magisk: Boolean,
    val hook: Boolean,
    val emulator: Boolean,
    val vpn: Boolean)
