/*
 * Converts byte arrays to lowercase two-digit hex strings and back; decode reads characters in
 * pairs and ignores a trailing odd character.
 */
package com.beldeto.swdk.auth.v2.entities.utils

class HexUtil {

    companion object {

        fun encode(data: ByteArray): String {
            if (data.isEmpty()) return ""
            return data.joinToString(separator = "") {
                it.toUByte().toString(16).padStart(2, '0')
            }
        }

        fun decode(hex: String): ByteArray {
            val len = hex.length / 2
            val result = ByteArray(len)
            for (i in 0 until len) {
                // Each pair parses to 0..255, so "ff" becomes 255, which toByte wraps to -1.
                result[i] = hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
            }
            return result
        }
    }
}
