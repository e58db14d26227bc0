package com.beldeto.swdk.desfire.internal.extensions

import java.nio.charset.Charset

/**
 * windows-1252 maps every byte to one character, so text round-trips with textToBytes.
 */
internal val ByteArray.asText: String get() = String(this, Charset.forName("windows-1252"))

internal val String.textToBytes: ByteArray get() = toByteArray(Charset.forName("windows-1252"))
