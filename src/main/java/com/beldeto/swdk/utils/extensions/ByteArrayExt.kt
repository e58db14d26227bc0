/*
 * Byte-array helpers gathered in a companion: hex and text conversion pass through other
 * extensions, the status check strips a two-byte trailer, the number readers decode fixed offsets
 * in either byte order, and serial and sensor-name formatting go through ByteArrayPlatform. The
 * @JvmName-tagged functions are plain-argument forms of extensions.
 */
package com.beldeto.swdk.utils.extensions

import com.beldeto.swdk.auth.v2.entities.extensions.ByteArrayExt.Companion.toHexStr
import com.beldeto.swdk.desfire.internal.extensions.asText
import com.beldeto.swdk.utils.native_.ByteArrayPlatform

class ByteArrayExt {
    companion object {
        @OptIn(ExperimentalUnsignedTypes::class)
        fun ByteArray.toHexString(): String = toHexStr(this)

        @JvmName("toHexStringOf")
        fun toHexString(bytes: ByteArray) = bytes.toHexString()

        @JvmName("isEqualsOf")
        fun isEquals(bytes: ByteArray, other: ByteArray?) = bytes.isEquals(other)

        fun ByteArray.toText(): String = this.asText

        fun ByteArray.checkAndStripValue(callback: ((ByteArray) -> Unit)?): Boolean {
            // Success means the array ends in the status bytes 0x90 0x00, e.g. [0x01, 0x02, 0x90,
            // 0x00] returns true and passes [0x01, 0x02] to the callback.
            val isSuccess = (this.size >= 2 && this[this.size - 2] == 0x90.toByte() && this[this.size - 1] == 0x00.toByte())
            // The last two bytes are stripped whatever the status; an array shorter than 2 bytes
            // gives empty data.
            if (callback != null) {
                val data = ByteArray(maxOf(this.size - 2, 0))
                this.copyInto(data, endIndex = data.size)
                callback(data)
            }
            return isSuccess
        }

        /**
         * Reads four bytes big-endian from idx, each taken unsigned, and idx + 3 must be in range.
         * Example: [0x00, 0x00, 0x01, 0x02] at 0 gives 258.
         */
        fun ByteArray.getUIntAt(idx: Int) = (
                (this[idx].toUByte().toUInt() shl 24) or
                        (this[idx + 1].toUByte().toUInt() shl 16) or
                        (this[idx + 2].toUByte().toUInt() shl 8) or
                        this[idx + 3].toUByte().toUInt()
                )

        /**
         * Little-endian over the first eight bytes, which must exist; the 0xff masks keep sign
         * extension from filling the high bits.
         */
        fun ByteArray.getLong(): Long {
            return (
                    ((this[(7)].toLong() and 0xff) shl 56) or
                    ((this[(6)].toLong() and 0xff) shl 48) or
                    ((this[(5)].toLong() and 0xff) shl 40) or
                    ((this[(4)].toLong() and 0xff) shl 32) or
                    ((this[(3)].toLong() and 0xff) shl 24) or
                    ((this[(2)].toLong() and 0xff) shl 16) or
                    ((this[(1)].toLong() and 0xff) shl 8) or
                    (this[(0)].toLong() and 0xff)
            )
        }
        /**
         * Builds IEEE 754 bits little-endian from the first four bytes; infix calls group left to
         * right, so each byte is masked before it is shifted. Example: [0x00, 0x00, 0x80, 0x3F]
         * gives 1.0f.
         */
        fun ByteArray.getFloat(): Float {
            return (Float.fromBits(
                (this[0].toInt() and 0xFF) or
                (this[1].toInt() and 0xFF shl 8) or
                (this[2].toInt() and 0xff shl 16) or
                 (this[3].toInt() and 0xFF shl 24)
            ))
        }
        fun ByteArray.getBool(): Boolean {
            // if there is more than one bypas bytes we always use 1st one
            return !(this.isEmpty() || this[0] == 0x00.toByte())
        }

        /**
         * Little-endian, each byte read as unsigned. Beyond 4 bytes, the shift wraps around.
         */
        fun ByteArray.toInt(): Int {
            // An empty array gives 0, and [0x34, 0x12] gives 0x1234.
            var result = 0
            for (i in 0 until this.size) {
                result = result or ((this[i].toInt() and 0xFF) shl (i * 8))
            }
            return result
        }

        fun ByteArray.toSerial(): String {
            return ByteArrayPlatform().byteArrayToSerial(this.toHexString())
        }

        fun ByteArray.toSensorName(): String {
            return ByteArrayPlatform().byteArrayToSensorName(this)
        }

        fun ByteArray.isEquals(other: ByteArray?): Boolean {
            if (other == null) {
                return false
            }
            if (this.size != other.size) {
                return false
            }
            for (i in this.indices) {
                if (this[i] != other[i]) {
                    return false
                }
            }
            return true
        }
    }
}
