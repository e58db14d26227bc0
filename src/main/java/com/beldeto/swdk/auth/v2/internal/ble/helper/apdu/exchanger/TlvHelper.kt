/*
 * Turns raw reply bytes into Tlv objects. The first parseTlv walks a buffer of records into a map
 * keyed by tag, using getInt for multi-byte lengths; each record is a one-byte tag, a short or
 * long-form length, then a value. The second parseTlv reads one record, with a one-byte tag and a
 * one-byte length, at a given offset.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.auth.v2.entities.adapter.Tlv
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.extensions.ByteExt.Companion.asInt
import com.beldeto.swdk.utils.logs.Log

class TlvHelper {
    companion object {
        /**
         * Stops and returns what it has parsed so far on a truncated header, a zero length or a
         * value that runs past the end; a repeated tag replaces the earlier entry.
         */
        fun parseTlv(rawTlv: ByteArray): Map<Int, Tlv> {
            var parsedTlv: MutableMap<Int, Tlv> = mutableMapOf()
            var index = 0
            Log.v(this, "====begin parse TLV ${rawTlv.toHexString()}")
            while (index < rawTlv.size) {
                val begin = index
                val tag = getInt(rawTlv,index,1)
                index+=1
                if (index >= rawTlv.size)
                    return parsedTlv
                var length = rawTlv[index].toInt()
                // high bit set: the low 5 bits give the number of following length bytes
                var isMulti = (length and 0x7f.inv()).toByte() != 0.toByte()
                if (isMulti){
                    // For a length byte of 0x82 this gives 2, and the next two bytes hold the real
                    // length.
                    val lengthBytes = length and 0x1f
                    if (lengthBytes > rawTlv.size - index - 1)
                        return parsedTlv
                    length = getInt(rawTlv,index+1,lengthBytes)
                }
                if (length == 0)
                    return parsedTlv
                Log.v(this, "====parse TLV ${tag} ===== is multi ${isMulti}===length ${length}")
                // Skips the length byte plus any extra length bytes, so 0x82 moves index forward
                // by three.
                index = if (isMulti)
                    index + (rawTlv[index].toInt() and 0x1f) + 1
                else
                    index + 1
                if (length < 0 || length > rawTlv.size - index)
                    return parsedTlv
                val end = index + length
                // The stored array spans tag through value, so the header size is tlvBytes.size minus
                // length. For example, tag, 0x81, 0x05 and five value bytes give 8 and 3.
                val tlvBytes = ByteArray(end - begin)
                rawTlv.copyInto(tlvBytes, 0, begin, end)
                val tlv = Tlv(tag, length, tlvBytes.size - length, tlvBytes)
                parsedTlv[tag] = tlv
                index += length
            }
            return parsedTlv
        }

        /**
         * Reads length bytes as an unsigned big-endian number, so 0x01 0x2C gives 300; a length of
         * zero returns 0.
         */
        private fun getInt(raw: ByteArray, offset: Int, length: Int): Int {
            var result = 0
            for (i in 0 until length) {
                result = result shl 8
                result = result or (raw[offset + i].toInt() and 0xFF)
            }
            return result
        }

        /**
         * Needs more than start + 3 bytes. Only the value is copied, and the header size is passed
         * as 0; with a length of zero, the whole input array is passed as the value.
         */
        fun parseTlv(array: ByteArray?, start: Int): Tlv? {
            return array?.let {
                if (it.size > start + 3) {
                    val tag = it[start].asInt()
                    val length = it[start + 1].asInt()
                    var value = it
                    if (length > 0) {
                        var headerSize = 2 // tag and length bytes
                        value = ByteArray(length).apply {
                            it.copyInto(this, 0, start + headerSize, start + headerSize + length)
                        }
                    }
                    Tlv(tag, length, 0, value)
                } else
                    null
            }
        }
    }
}
