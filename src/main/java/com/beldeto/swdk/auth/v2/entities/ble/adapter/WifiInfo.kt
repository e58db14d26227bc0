/*
 * Holds two optional Wi-Fi security flags in a serializable data class, where null means not
 * reported.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import kotlinx.serialization.Serializable

@Serializable
data class WifiInfo(
    var secureBoot: Boolean? = null,
    var flashEncrypt: Boolean? = null
) {
    /**
     * True only while the flag is set; resetSecureBoot makes it false again.
     */
    fun shouldSerializeSecureBoot(): Boolean = secureBoot != null
    fun resetSecureBoot() {
        secureBoot = null
    }

    fun shouldSerializeFlashEncrypt(): Boolean = flashEncrypt != null
    fun resetFlashEncrypt() {
        flashEncrypt = null
    }
}
