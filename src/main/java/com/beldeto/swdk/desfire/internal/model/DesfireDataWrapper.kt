/*
 * Bundles one credential's application ID, AES keys and files. Two factories build it: single
 * parses hex and Base64 strings, and server takes raw bytes. Lookups by id return the first match
 * or null.
 */
package com.beldeto.swdk.desfire.internal.model

import com.beldeto.swdk.desfire.internal.extensions.fromBase64
import com.beldeto.swdk.desfire.internal.extensions.hexString

class DesfireDataWrapper(
    val credentialId: Long,
    val aid: ByteArray,
    private val keys: Array<AESKey>,
    private val files: Array<File>,
    val enableAuthAuthenticate: Boolean
) {

    /**
     * With duplicate ids, the first matching key wins.
     */
    internal fun getKey(id: Byte): AESKey? { return keys.firstOrNull { it.id == id } }
    internal fun getFile(id: Byte): File? { return files.firstOrNull { it.id == id } }

    override fun toString(): String {
        return "credId: $credentialId, aid=${aid.hexString()}, " +
            "keys=[${keys.joinToString(", ")}]"
    }

    companion object {
        fun single(credentialId: Long = 0, aid: String, keys: List<Pair<Int, String>>,
                   files: List<Pair<Int, String>> = emptyList(), enableAutoAuthenticate: Boolean = true): DesfireDataWrapper {
            val aid = hexToBytes(aid)
            // Entries with an empty hex string are dropped. Any other entry goes to AESKey, which
            // throws unless the hex gives 16 bytes.
            val keys = keys.mapNotNull { if (it.second.isEmpty()) null else AESKey(it.first.toByte(), hexToBytes(it.second)) }.toTypedArray()
            val files = files.map { File(it.first.toByte(), it.second.fromBase64()) }.toTypedArray()
            return DesfireDataWrapper(credentialId, aid, keys, files, enableAutoAuthenticate)
        }

        fun server(aid: ByteArray? = null, key: Pair<Int, ByteArray>?): DesfireDataWrapper {
            // Sets credentialId to -1, uses an empty aid when none is given, adds no files and
            // turns auto-authenticate on.
            return DesfireDataWrapper(-1, aid ?: ByteArray(0), key?.let { arrayOf(AESKey(key.first.toByte(), key.second)) } ?: emptyArray(), emptyArray(), true)
        }

        /**
         * Removes spaces, then turns each pair of characters into one byte, so "0A 1f" gives 0x0A,
         * 0x1F. A trailing odd character is parsed alone, and any non-hex input throws
         * NumberFormatException.
         */
        private fun hexToBytes(hex: String): ByteArray {
            return hex.replace(" ", "")
                .chunked(2)
                .map { it.uppercase().toInt(16).toByte() }
                .toByteArray()
        }
    }
}
