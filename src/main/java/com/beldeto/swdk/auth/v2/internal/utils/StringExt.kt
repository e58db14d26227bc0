/*
 * Decodes Base64 text into bytes with a lookup table built on each call. Bytes outside the
 * alphabet are skipped where a four-character group would start, and '=' or the end of input ends
 * a group early. readU8 reads unsigned values so every byte indexes the 256-entry table.
 */
package com.beldeto.swdk.auth.v2.internal.utils

private fun ByteArray.readU8(o: Int): Int = this[o].toInt() and 0xFF

internal class StringExt {
    companion object {
        // Decode Base64 to ByteArray
        fun String.decodeBase64(): ByteArray? {
            // Each char becomes the low byte of its code; the output buffer is as long as the
            // input, which is never shorter than the decoded data.
            val src = ByteArray(this.length) { this[it].code.toByte() }
            val dst = ByteArray(src.size)
            val len = decode(src, dst)
            return dst.copyOf(len)
        }


        // Decode implementation
        private fun decode(src: ByteArray, dst: ByteArray): Int {
            // '=' gets index 64, so a value of 64 marks padding, while every byte outside the
            // alphabet stays -1.
            val inv = IntArray(256) { -1 }
            val alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
            for (i in alpha.indices) {
                inv[alpha[i].code] = i
            }

            var ip = 0
            var op = 0
            while (ip < src.size) {
                if (inv[src.readU8(ip)] < 0) {
                    ip++
                    continue
                }
                val s0 = intFromDecode(inv, src, ip++)
                val s1 = intFromDecode(inv, src, ip++)
                val s2 = intFromDecode(inv, src, ip++)
                val s3 = intFromDecode(inv, src, ip++)

                // Example: "TQ==" gives s0=19, s1=16, s2=s3=64, so only (19 shl 2) or (16 shr 4) =
                // 77 is written and the function returns 1.
                dst[op++] = ((s0 shl 2) or (s1 shr 4)).toByte()
                if (s2 < 64) {
                    dst[op++] = ((s1 shl 4) or (s2 shr 2)).toByte()
                    if (s3 < 64) {
                        dst[op++] = ((s2 shl 6) or s3).toByte()
                    }
                }
            }
            return op
        }

        private fun intFromDecode(inv: IntArray, src: ByteArray, ip: Int): Int {
            // Reading past the end yields 64, so a final group without '=' padding decodes like a
            // padded one.
            return if (ip < src.size) inv[src.readU8(ip)] else 64
        }
    }
}
