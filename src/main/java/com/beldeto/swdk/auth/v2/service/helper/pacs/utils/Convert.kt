package com.beldeto.swdk.auth.v2.service.helper.pacs.utils

import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.extensions.IntExt

import java.util.Locale

/**
 * Utilities
 */
class Convert {

    companion object {

        /**
         * Converts binary format to long
         * @param src String
         * @return long
         */
        fun toBin(src: String): Long {
            var result: Long = 0
            var src = src
            // An empty string returns 0, and inputs over 64 characters overflow the Long silently.
            while (src.length > 0) {
                // Bits are read most significant first, so "101" gives 1, 2, then 5; characters
                // other than '1' count as zero.
                result *= 2
                if (src[0] == '1') {
                    result++
                }
                src = src.substring(1)
            }
            return result
        }

        /**
         * Converts a number to the binary string with the specified length.
         * @param number long
         * @param bits of the string with the format of 0 and 1
         * @return string
         */
        fun toBinStr(number: Long, bits: Int): String {
            var number = number
            var result = ""
            // Zero and negative numbers skip this loop, so they come out as all zeros of the
            // padded length.
            while (number > 0) {
                result = (number and 1L).toString() + result
                number = number shr 1
            }
            //Increase to the specified length
            while (result.length < bits) {
                result = "0$result"
            }
            return result
        }

        /**
         * String in hexadecimal format converted to binary string.
         * @param hex string with the following format: [0-9][a-F] Pairs of digits can be separated by spaces or hyphens
         * @return string
         */
        fun toBinStr(hex: String): String {
            val bytes = toHexBytes(hex)
            var result = ""
            for (b in bytes) {
                // Each byte becomes exactly eight bits, so "0A" gives "00001010".
                result += IntExt.toBinaryString(b.toInt(), 8)
            }
            return result
        }

        /**
         * String in hexadecimal format converted to long.
         * @param value string with the following format: [0-9][a-F] Pairs of digits can be separated by spaces or hyphens
         * @return long, or -1 if the value is null or contains an invalid character
         */
        fun toHex(value: String?): Long {
            if (value == null) return -1
            var result: Long = 0
            // Hyphens and spaces are stripped anywhere, so "0A-0B" and "0A0B" both give 2571.
            var num = value.uppercase(Locale.ROOT).replace("-", "").replace(" ", "")
            while (num.length > 0) {
                val num0 = num[0].code
                var digit: Int
                // Letters are uppercased first, so "ff" and "FF" both give 255.
                if (num0 >= '0'.code && num0 < '0'.code + 10) {
                    digit = num0 - '0'.code
                } else if (num0 >= 'A'.code && num0 < 'A'.code + 6) {
                    digit = num0 - 'A'.code + 10
                } else return -1
                result = result * 16 + digit
                num = num.substring(1)
            }
            return result
        }

        /**
         * String on hexadecimal format converted to byte array.
         * @param value string with the following format: [0-9][a-F] Pairs of digits can be separated by spaces or hyphens
         * @return byte[]
         */
        fun toHexBytes(value: String): ByteArray {
            // Checked before stripping, so input of only spaces or hyphens reaches the loop with
            // an empty string.
            if (value.length == 0) return ByteArray(0)
            var num = value.uppercase(Locale.ROOT).replace("-", "").replace(" ", "")
            // An odd digit count rounds the length up; the last pass takes the one digit left.
            val len = (num.length + 1) / 2
            val result = ByteArray(len)

            var i = 0
            while (i < len) {
                val hexPair = num.take(2)
                // An invalid pair gives -1, stored as the byte 0xFF, so bad input cannot be told
                // apart from "FF".
                result[i] = toHex(hexPair).toByte()
                num = num.drop(2)
                i++
            }
            return result
        }

        /**
         * Byte array converts to hex string
         * @param b byte array
         * @return hex string
         * @see .toHexBytes
         */
        fun toHexStr(b: ByteArray): String {
            return ByteArrayExt.toHexString(b)
        }

    }
}
