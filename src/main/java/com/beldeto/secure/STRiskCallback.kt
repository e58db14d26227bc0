package com.beldeto.secure

import org.json.JSONObject

/**
 * Receives the device report once a collection run has finished.
 */
interface STRiskCallback {
    fun onEvent(deviceInfo: JSONObject)
}
