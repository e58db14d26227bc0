package com.beldeto.swdk.desfire.internal.extensions

import java.nio.charset.Charset

/**
 * windows-1252 text, one character per byte; the five bytes it leaves undefined (81, 8D, 8F, 90,
 * 9D) read as U+FFFD, so text round-trips with textToBytes but binary data does not.
 */
internal val ByteArray.asText: String get() = String(this, Charset.forName("windows-1252"))

internal val String.textToBytes: ByteArray get() = toByteArray(Charset.forName("windows-1252"))
