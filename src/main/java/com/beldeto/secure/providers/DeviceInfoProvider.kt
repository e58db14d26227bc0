/*
 * Wraps one device JSON record and turns it into typed raw-data objects, one getter per category.
 * Most fields come from the "device_detail" sub-object, the risk flags from "device_risk_label",
 * and only the device id from the top level. Both sub-objects are looked up once at construction,
 * so the getters can be called in any order or repeatedly. Missing keys never throw; they fall
 * back to an empty string, 0 or false.
 */
package com.beldeto.secure.providers

import org.json.JSONObject

class DeviceInfoProvider(
    private val deviceJson: JSONObject,
) {

    /**
     * A missing or non-object "device_detail" becomes an empty object, so every getter that reads
     * it returns default values instead of failing.
     */
    private val infoValue = deviceJson.optJSONObject("device_detail") ?: JSONObject()

    /**
     * Same fallback for the risk labels, so an absent label set makes every flag false.
     */
    private val riskValue = deviceJson.optJSONObject("device_risk_label") ?: JSONObject()

    fun getDeviceInfo(): DeviceIdRawData {
        return DeviceIdRawData(
            deviceId = deviceJson.optString("device_id"),
            androidId = infoValue.optString("androidId"),
            gsfId = infoValue.optString("gsfId"),
            googleAdId = infoValue.optString("googleAdId"),
            mediaDrmId = infoValue.optString("mediaDrmId"),
            vbMetaDigest = infoValue.optString("vbMetaDigest"),
        )
    }

    fun getCpuInfo(): CpuInfoRawData {
        return CpuInfoRawData(
            cpuHardware = infoValue.optString("cpuHardware"),
            cpuProcessor = infoValue.optString("cpuProcessor"),
            abiType = infoValue.optString("abiType"),
            coresCount = infoValue.optString("coresCount"),
        )
    }

    /**
     * optLong accepts a number or a numeric string and yields 0 otherwise, so a 0 here may mean
     * unknown.
     */
    fun getMemoryInfo(): MemoryInfoRawData {
        return MemoryInfoRawData(
            totalMemory = infoValue.optLong("totalMemory"),
            availableMemory = infoValue.optLong("availableMemory"),
            totalStorage = infoValue.optLong("totalStorage"),
            availableStorage = infoValue.optLong("availableStorage"),
        )
    }

    fun getAppListInfo(): AppListsRawData {
        return AppListsRawData(
            systemAppList = infoValue.optString("systemAppList"),
            appList = infoValue.optString("appList"),
        )
    }

    /**
     * Values are read as text, so a numeric or boolean entry comes back as a string; for example,
     * 1 becomes "1". screenOffTimeout uses the same key that getBuildInfo reads.
     */
    fun getSettingInfo(): SettingInfoRawData {
        return SettingInfoRawData(
            adbEnabled = infoValue.optString("adbEnabled"),
            developmentSettingEnabled = infoValue.optString("developmentSettingEnabled"),
            httpProxy = infoValue.optString("httpProxy"),
            dataRoaming = infoValue.optString("dataRoaming"),
            allowMockLocation = infoValue.optString("allowMockLocation"),
            accessibilityEnabled = infoValue.optString("accessibilityEnabled"),
            defaultInputMethod = infoValue.optString("defaultInputMethod"),
            touchExplorationEnabled = infoValue.optString("touchExplorationEnabled"),
            screenOffTimeout = infoValue.optString("screenOffTimeout"),
        )
    }

    /**
     * Temperature and level use optInt, which cuts fractions (36.7 gives 36) and gives 0 when the
     * key is absent.
     */
    fun getBatteryInfo(): BatteryInfoRawData {
        return BatteryInfoRawData(
            batteryHealthStatus = infoValue.optString("batteryHealthStatus"),
            batteryStatus = infoValue.optString("batteryStatus"),
            batteryTemp = infoValue.optInt("batteryTemp"),
            batteryLevel = infoValue.optInt("batteryLevel"),
            batteryTotalCapacity = infoValue.optString("batteryTotalCapacity"),
        )
    }

    fun getBuildInfo(): BuildInfoRawData {
        return BuildInfoRawData(
            model = infoValue.optString("model"),
            brand = infoValue.optString("brand"),
            manufacturer = infoValue.optString("manufacturer"),
            androidVersion = infoValue.optString("androidVersion"),
            sdkVersion = infoValue.optString("sdkVersion"),
            kernelVersion = infoValue.optString("kernelVersion"),
            fingerprint = infoValue.optString("fingerprint"),
            host = infoValue.optString("host"),
            screenResolution = infoValue.optString("screenResolution"),
            screenInches = infoValue.optString("screenInches"),
            screenBrightness = infoValue.optString("screenBrightness"),
            screenOffTimeout = infoValue.optString("screenOffTimeout"),
        )
    }

    /**
     * optBoolean also accepts "true" or "false" strings; anything else, or a missing key, reads as
     * false.
     */
    fun getRiskInfo(): RiskInfoRawData {
        return RiskInfoRawData(
            root = riskValue.optBoolean("root"),
            debug = riskValue.optBoolean("debug"),
            multiple = riskValue.optBoolean("multiple"),
            xposed = riskValue.optBoolean("xposed"),
            magisk = riskValue.optBoolean("magisk"),
            hook = riskValue.optBoolean("hook"),
            emulator = riskValue.optBoolean("emulator"),
            vpn = riskValue.optBoolean("vpn"),
        )
    }

    /**
     * The JSON key is "sensorsInfo", while the field is sensorInfo; the text is kept unparsed and
     * is counted later by getSensorTotal.
     */
    fun getSensorInfo(): SensorInfoRawData {
        return SensorInfoRawData(
            sensorInfo = infoValue.optString("sensorsInfo"),
        )
    }

}
