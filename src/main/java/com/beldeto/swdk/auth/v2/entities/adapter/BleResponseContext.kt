/*
 * Carries one BLE response: a uuid, an optional desfire-or-legacy mode flag, and raw response
 * bytes. Equality and hashCode depend only on the byte contents. Two contexts with different uuid
 * or mode but equal bytes therefore compare equal.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

import androidx.annotation.Keep

@Keep
data class BleResponseContext(
    val uuid: String,
    val isOverDesfire: Boolean? = null,
    val response: ByteArray? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleResponseContext

        if (response != null) {
            if (other.response == null) return false
            if (!response.contentEquals(other.response)) return false
        } else if (other.response != null) return false

        return true
    }

    override fun hashCode(): Int {
        return response?.contentHashCode() ?: 0
    }

    override fun toString(): String {
        return "mode: ${
            when (isOverDesfire) {
                true -> "desfire"
                false -> "legacy"
                else -> "unknown"
            }
        }, uuid: $uuid, bytesSize: ${response?.size}"
    }

    @Keep
    fun responseString(): String {
        // Renders each byte as two lowercase hex digits, so bytes 0x0A, 0xFF give "0aff". A null
        // response gives an empty string.
        return response?.let { bytes ->
            bytes.joinToString("") {
                String.format("%02x", it)
            }
        } ?: ""
    }
}
