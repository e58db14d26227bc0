/*
 * Builds and reads flat TLV records with two-byte big-endian tag and length headers; parse turns
 * concatenated create outputs into a tag-to-value map.
 */
package com.beldeto.swdk.desfire.internal.utils

internal object TlvUtil {

    /**
     * A null value gives an empty array, and the tag and length keep only their low 16 bits.
     */
    fun create(tag: Int, value: ByteArray?): ByteArray =
        value?.let {
            byteArrayOf((tag shr 8).toByte(), tag.toByte()) +
                    byteArrayOf((value.size shr 8).toByte(), value.size.toByte()) +
                    value
        } ?: byteArrayOf()

    fun parse(tlv: ByteArray): Map<Int, ByteArray> {
        val map = mutableMapOf<Int, ByteArray>()
        var i = 0
        var tag: Int
        var length: Int
        while (i < tlv.size) {
            if (tlv.size - i < 4) break
            tag = (tlv[i].toInt() and 0xff shl 8) or (tlv[i + 1].toInt() and 0xff)
            length = (tlv[i + 2].toInt() and 0xff shl 8) or (tlv[i + 3].toInt() and 0xff)
            // A truncated trailing entry ends parsing, and a repeated tag keeps its last value.
            if (length > tlv.size - i - 4) break
            map[tag] = tlv.copyOfRange(i + 4, i + 4 + length)
            i += length + 4
        }

        return map
    }
}
