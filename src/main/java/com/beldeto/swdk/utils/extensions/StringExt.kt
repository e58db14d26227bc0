/*
 * Null-tolerant string helpers: null or empty input gives an empty result ("", null, an empty
 * array or false, by function). Otherwise they parse numbers and hex, test prefixes and suffixes,
 * fill placeholders in order and pull out delimited or bracketed tokens. substitute is built on
 * replaceAt, and the bracket-aware subToken uses the vararg endsWith.
 */
package com.beldeto.swdk.utils.extensions

import com.beldeto.swdk.desfire.internal.extensions.textToBytes
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString

class StringExt {
    companion object {
        /**
         * Null and "" give null; other text goes to toLong, which throws NumberFormatException if
         * it is not a whole number.
         */
        fun String?.convertToLong(): Long? {
            val value = this ?: ""
            return if (value == "") null else value.toLong()
        }

        fun String?.toHexString(): String {
            if (this.isNullOrEmpty()) return ""

            return this.textToBytes.toHexString()
        }

        /**
         * Return: ByteArray
         */
        fun String?.hexStringToByteArray(): ByteArray {
            if (this.isNullOrEmpty()) return byteArrayOf()
            // Two hex digits per byte, so an odd final digit is ignored: "0AFF" gives [0x0A,
            // 0xFF], as toByte wraps 255 to -1, and a non-hex pair throws.
            val bytes = ByteArray(this.length / 2)
            for (i in bytes.indices) {
                val index = i * 2
                bytes[i] = this.substring(index, index + 2).toInt(16).toByte()
            }
            return bytes
        }

        @JvmName("hexStringToBytes")
        fun hexStringToByteArray(text: String?) = text.hexStringToByteArray()

        fun String?.startsWith(vararg text: String): Boolean {
            if (this.isNullOrEmpty()) return false
            text.forEach {
                // This calls the library startsWith(prefix, startIndex), not this vararg function,
                // and an empty prefix list gives false.
                if (this.startsWith(it, 0)) return true
            }
            return false
        }

        fun String?.endsWith(vararg text: String): Boolean {
            if (this.isNullOrEmpty()) return false
            text.forEach {
                if (this.endsWith(it, false)) return true
            }
            return false
        }

        fun String?.replaceAt(oldValue: String, newValue: String, fromIndex: Int): String {
            if (this.isNullOrEmpty()) return ""
            // Only the first match at or after fromIndex is replaced, and no match yields "", not
            // the input text. Example: "a-b-c" with "-", "+" and 2 gives "a-b+c".
            val index: Int = this.indexOf(oldValue, fromIndex)
            if (index != -1) {
                val start: String = this.substring(0, index)
                val end: String = this.substring(index + oldValue.length)
                return start + newValue + end
            }
            return ""
        }

        fun String?.substitute(pattern: String, value: String): String {
            if (this.isNullOrEmpty()) return ""
            var result: String = this
            var remaining = value
            val length = pattern.length
            // Each pattern-length slice of value fills the next remaining occurrence, e.g. "??-??"
            // with "??" and "12AB" gives "12-AB". value's length must be a multiple of the
            // pattern's, or substring throws.
            while (remaining.isNotEmpty()) {
                val subValue = remaining.substring(0, length)
                result = result.replaceAt(pattern, subValue, 0)
                remaining = remaining.substring(length)
            }
            return result
        }

        fun String?.subToken(startStr: String, endStr: String, fromIndex: Int = 0, sensitive: Boolean = true): String? {
            if (this.isNullOrEmpty()) return null
           var start = startStr
           var end = endStr
           var line = this
           if (!sensitive) {
               line = line.uppercase()
               start = start.uppercase()
               end = end.uppercase()
           }
           var token: String? = null
           var startIdx: Int
           startIdx = line.indexOf(start, fromIndex)
           if (startIdx != -1) {
               startIdx += start.length
               var endIdx: Int
               endIdx = line.indexOf(end, startIdx)
               if (endIdx == -1) {
                   endIdx = line.length
               }
               if (start.endsWith("(", "[", "{", "<")) {
                   start = start.substring(start.length - 1)
               }
               var nestedIdx: Int
               nestedIdx = line.indexOf(start, startIdx)
               // Each opening found before the current end pushes the end to the next closing,
               // e.g. "f(a(b)c)" with "(" and ")" gives "a(b)c".
               while (nestedIdx != -1 && nestedIdx < endIdx) {
                   endIdx = line.indexOf(end, endIdx + end.length)
                   nestedIdx += start.length
                   nestedIdx = line.indexOf(start, nestedIdx)
               }
               // When not sensitive, the indexes come from the uppercased copy, but the slice is
               // taken from the input text.
               token = this.substring(startIdx, endIdx)
           }
           return token
       }

        fun String?.subToken(index: Int, delimiter: String): String? {
            if (this.isNullOrEmpty()) return null
            val fields = this.split(delimiter)
            return if (fields.size > index) fields[index] else null
        }
    }
}
