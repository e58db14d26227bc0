/*
 * Holds a device's raw sensor list as JSON text and counts its entries.
 */
package com.beldeto.secure.providers

import android.text.TextUtils
import device.probe.SafeRunner
import org.json.JSONArray

data class SensorInfoRawData(
    val sensorInfo: String,
) {
    fun getSensorTotal(): Int {
        if (TextUtils.isEmpty(sensorInfo)) {
            return 0
        }
        var jsonArray: JSONArray? = null
        SafeRunner.runSafely {
            jsonArray = JSONArray(sensorInfo)
        }

        // For example, "[{},{}]" gives 2; if parsing leaves jsonArray unset, the total is 0.
        return jsonArray?.length() ?: 0
    }
}
