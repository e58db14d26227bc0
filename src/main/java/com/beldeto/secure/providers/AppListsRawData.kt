package com.beldeto.secure.providers

/**
 * Comma-joined package names reported for a device.
 */
data class AppListsRawData(
    val systemAppList: String,
    val appList: String)
