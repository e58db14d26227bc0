package com.beldeto.swdk.desfire.internal.crypto

/**
 * Standard Base64; decodeIgnoringSpaces also skips whitespace and line breaks.
 */
object Base64 {
    fun encode(data: ByteArray): String = java.util.Base64.getEncoder().encodeToString(data)

    /**
     * Rejects whitespace and line breaks with IllegalArgumentException.
     */
    fun decode(data: String): ByteArray = java.util.Base64.getDecoder().decode(data)

    /**
     * The MIME decoder skips every character outside the Base64 alphabet, not just whitespace.
     */
    fun decodeIgnoringSpaces(data: String): ByteArray = java.util.Base64.getMimeDecoder().decode(data)
}
