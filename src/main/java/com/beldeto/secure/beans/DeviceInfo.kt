/*
 * Holds one collection run's results in mutable properties that start empty: text fields start as
 * null, and numeric and flag fields start as zero or false. Most measurements are stored as
 * strings. Only debug, screenInches and the boolean checks use primitive types.
 */
package com.beldeto.secure.beans

/**
 * What one collection run found. The report is built by reflecting over the declared fields, so
 * this class holds the report's fields and nothing else.
 */
class DeviceInfo {
    /**
     * Several names below match properties of BuildInfo, LocaleInfo, SettingsInfo and the check
     * classes, such as model, timezone, adbEnabled and vpn.
     */
    var model: String? = null
    var manufacturer: String? = null
    var androidVersion: String? = null
    var sdkVersion: String? = null
    var kernelVersion: String? = null
    var fingerprint: String? = null
    var hardware: String? = null
    var product: String? = null
    var brand: String? = null
    var host: String? = null
    var display: String? = null
    var coresCount: String? = null
    var cpuHardware: String? = null
    var cpuProcessor: String? = null
    var abiType: String? = null
    /**
     * An Int rather than a Boolean, unlike the other checks; the default 0 means nothing was set.
     */
    var debug: Int = 0
    var screenResolution: String? = null
    /**
     * A Double here, although BuildInfoRawData carries screenInches as a String.
     */
    var screenInches: Double = 0.0
    var filesAbsolutePath: String? = null
    var packageName: String? = null
    var harmonyOS: Boolean = false
    var androidId: String? = null
    var gsfId: String? = null
    var mediaDrmId: String? = null
    var vbMetaDigest: String? = null
    var googleAdId: String? = null
    var country: String? = null
    var language: String? = null
    var timezone: String? = null
    var emulator: Boolean = false
    var hook: String? = null
    var magisk: Boolean = false
    /**
     * MemoryInfo reads these sizes as Long byte counts, so they must be turned into text when they
     * are assigned.
     */
    var totalMemory: String? = null
    var availableMemory: String? = null
    var totalStorage: String? = null
    var availableStorage: String? = null
    var appList: String? = null
    var systemAppList: String? = null
    var root: Boolean = false
    var sensorsInfo: String? = null
    var adbEnabled: String? = null
    var developmentSettingEnabled: String? = null
    var httpProxy: String? = null
    var dataRoaming: String? = null
    var allowMockLocation: String? = null
    var accessibilityEnabled: String? = null
    var defaultInputMethod: String? = null
    var touchExplorationEnabled: String? = null
    var screenBrightness: String? = null
    var screenOffTimeout: String? = null
    var vpn: Boolean = false
    var xposed: Boolean = false
    /**
     * All battery fields are strings, while BatteryInfoRawData holds the temperature and level as
     * Int.
     */
    var batteryHealthStatus: String? = null
    var batteryStatus: String? = null
    var batteryLevel: String? = null
    var batteryTemp: String? = null
    var batteryTotalCapacity: String? = null
}
