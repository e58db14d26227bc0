/*
 * Computes a table-driven 32-bit CRC over byte arrays, either whole or sliced, and builds a
 * fixed-size check block from it. The lookup table is filled once per instance, and every checksum
 * call reads it and writes the last result into value.
 */
package com.beldeto.swdk.auth.v2.internal.crypto

import kotlin.experimental.inv

class CRC32 {
    /**
     * Holds 256 entries, one per byte value, each made by eight shift-and-xor rounds.
     */
    private val table = mutableListOf<Long>().apply {
        for (i in 0L until 256L) {
            var r = i
            for (j in 0 until 8) {
                r = if (r and 1L != 0L) {
                    (r ushr 1) xor 0xEDB88320L
                } else {
                    r ushr 1
                }
            }
            add(r)
        }
    }
    var value: UInt? = null

    fun getValue(bytes: ByteArray): UInt {
        // The register starts with all bits set and is inverted at the end, so an empty array
        // yields 0.
        var crcFinal = 0xFFFFFFFF.toInt()

        for (b in bytes) {
            val index = crcFinal xor b.toInt() and 0xFF
            crcFinal = (crcFinal ushr 8) xor table[index].toInt()
        }

        value = (crcFinal.inv()).toUInt()
        return value!!
    }

    fun getValue(bytes: ByteArray, startIndex: Int, endIndex: Int): UInt {
        // Covers startIndex inclusive to endIndex exclusive; if endIndex is before startIndex, the
        // array size is negative and creation throws.
        val size = endIndex - startIndex
        val slicedBytes = ByteArray(size)
        bytes.copyInto(slicedBytes, startIndex = startIndex, endIndex = endIndex)
        return getValue(slicedBytes)
    }

    fun compute(data: ByteArray, encipher: Boolean, outSize: Int): ByteArray {
        // Appends one zero byte, so the CRC covers data plus 0x00.
        val padded = data.copyOf(data.size + 1)
        var crcFinal = getValue(padded).toInt()
        val crcBytes = ByteArray(4) { 0 }

        for (i in 0 until 4) {
            // Stores the bytes least significant first, each one bit-inverted.
            crcBytes[i] = (crcFinal and 0xFF).toByte().inv()
            crcFinal = crcFinal ushr 8
        }

        // outSize must be at least 4. For example, with outSize 8, encipher gives 4 CRC bytes,
        // 0x80, then three zeros.
        val padding = if (encipher) {
            byteArrayOf(0x80.toByte()).copyOf(newSize = outSize - 4)
        } else {
            ByteArray(outSize - 4)
        }
        return crcBytes + padding
    }

}
