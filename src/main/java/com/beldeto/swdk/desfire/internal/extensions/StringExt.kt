/*
 * Checks strings for hex digits and converts between strings and bytes with the crypto package's
 * Base64.
 */
package com.beldeto.swdk.desfire.internal.extensions

import com.beldeto.swdk.desfire.internal.crypto.Base64

internal fun String?.isHexStr(): Boolean {
    // The + requires at least one digit, so an empty string gives false, as does null.
    return this?.matches("^[0-9a-fA-F]+\$".toRegex()) ?: false
}

internal fun String.fromBase64IgnoreSpaces(): ByteArray =
    replace(" ", "").replace("\n", "").replace("\r", "").fromBase64()

internal fun String.fromBase64(ignoreSpaces: Boolean = false) = if (ignoreSpaces) {
    Base64.decodeIgnoringSpaces(this)
} else {
    Base64.decode(this)
}

internal fun ByteArray.toBase64() =
    Base64.encode(this)

internal val ByteArray.base64 get() = toBase64()
