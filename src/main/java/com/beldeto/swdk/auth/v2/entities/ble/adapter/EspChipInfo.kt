/*
 * Holds optional chip revision, feature and flash-size values, each null when unknown. Each field
 * has a check for whether it is set and a reset that clears it back to null.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import kotlinx.serialization.Serializable

@Serializable
data class EspChipInfo(
    var revision: UInt? = null,
    var features: UInt? = null,
    var flashSize: UInt? = null,
) {

    /**
     * True only when revision holds a value; the other two checks follow the same rule.
     */
    fun shouldSerializeRevision(): Boolean {
        return revision != null
    }

    fun resetRevision() {
        revision = null
    }

    fun shouldSerializeFeatures(): Boolean {
        return features != null
    }

    fun resetFeatures() {
        features = null
    }

    fun shouldSerializeFlashSize(): Boolean {
        return flashSize != null
    }

    fun resetFlashSize() {
        flashSize = null
    }

}
