/*
 * Int helpers for hex, binary and byte-array forms.
 */
package com.beldeto.swdk.utils.extensions

import com.beldeto.swdk.auth.v2.entities.extensions.IntExt.Companion.toHexStr
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.soywiz.krypto.encoding.shex

class IntExt {
    companion object {
        fun Int.toHex(padding: Int = 2) = toHexStr(this, padding)

        /**
         * Only the low 8 bits are shown, left-padded with zeros: 5 with length 8 gives "00000101",
         * and 0x1FF gives "11111111".
         */
        fun Int.toBinaryString(length: Int) = this
            .and(0xFF)
            .toString(2)
            .uppercase()
            .padStart(length, '0')

        @JvmName("toBinaryStringOf")
        fun toBinaryString(value: Int, length: Int) = value.toBinaryString(length)

        /**
         * The shex hex text is parsed back into bytes, and isReverse returns them in the opposite
         * order.
         */
        fun Int.toByteArray(isReverse: Boolean = false): ByteArray {
            return if (isReverse) {
                this.shex.hexStringToByteArray().reversedArray()
            } else {
                this.shex.hexStringToByteArray()
            }
        }

        /**
         * Little-endian: 0x12345678 gives [0x78, 0x56, 0x34, 0x12], since toByte keeps only the
         * low 8 bits of each masked value.
         */
        fun Int.toBytes(): ByteArray {
            return byteArrayOf(
                this.and(0xFFFF).toByte(),
                this.ushr(8).and(0xFFFF).toByte(),
                this.ushr(16).and(0xFFFF).toByte(),
                this.ushr(24).and(0xFFFF).toByte()
            )
        }
    }
}
