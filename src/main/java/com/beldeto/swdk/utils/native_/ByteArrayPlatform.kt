package com.beldeto.swdk.utils.native_

import java.nio.charset.Charset

class ByteArrayPlatform {
    fun byteArrayToSerial(manufactureDataHexString: String): String {
        return if (manufactureDataHexString.isNotEmpty()) {
            // Keeps the first 16 hex characters, which is 8 bytes; a shorter string is kept whole.
            manufactureDataHexString.take(16).uppercase()
        } else {
            manufactureDataHexString
        }
    }

    fun byteArrayToSensorName(data: ByteArray): String {
        // Decodes with windows-1252 so every byte maps to a character, with no multi-byte
        // sequences.
        return data.toString(Charset.forName("windows-1252"))
    }
}
