/*
 * Computes an AES-CMAC tag over data: two 16-byte subkeys come from shifting the AES encryption of
 * a zero block one bit left, the message's last block is masked with one of them, and the masked
 * message is CBC-encrypted under a zero IV, with the final block returned. The rol helper does the
 * one-bit shift for both subkeys.
 */
package com.beldeto.swdk.utils.crypto

import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log
import com.soywiz.krypto.AES
import com.soywiz.krypto.Padding

class AESExtend {
    companion object {

        fun encryptAesCMAC(key: ByteArray, data: ByteArray): ByteArray {
            val l = AES.encryptAesCbc(Array(16) { 0.toByte() }.toByteArray(), key, Array(16) { 0.toByte() }.toByteArray(), Padding.NoPadding)

            var subkey1 = l.rol()
            // and -128 keeps only the sign-extended top bit, so this is true exactly when bit 7 of
            // the first byte is set; 0x87 is then folded into the last byte to make up for the bit
            // the shift dropped.
            if ((l[0].toInt() and -128) == -128) {
                if (subkey1 != null) {
                    subkey1[(subkey1.size) - 1] = (subkey1[(subkey1.size) - 1].toInt() xor 0x00000087).toByte()
                }
            }
            var subkey2 = subkey1?.rol()
            if (((subkey1?.get(0)?.toInt() ?: 0) and -128) == -128) {
                if (subkey2 != null) {
                    subkey2[(subkey2.size) - 1] = (subkey2[(subkey2.size) - 1].toInt() xor 0x00000087).toByte()
                }
            }

            var dataToSign: ByteArray = data.copyOf()
            var encryptedData = ByteArray(16)
            if(subkey1 != null && subkey2 != null) {
                // A non-empty whole number of blocks is masked with subkey1 as it is; anything
                // else, including empty data, is padded and masked with subkey2.
                dataToSign = if (dataToSign.isNotEmpty() && dataToSign.size % 16 == 0) {
                    for (i in subkey1.indices) {
                        // This writes into a copy, so the caller's data is left as it is.
                        dataToSign[dataToSign.size - 16 + i] = (dataToSign[dataToSign.size - 16 + i].toInt() xor subkey1[i].toInt()).toByte()
                    }
                    dataToSign
                } else {
                    // Padding runs to the next 16-byte boundary and starts with 0x80, e.g. 20
                    // bytes get 12 more (32 in all) and empty data becomes the one block 80 00 ..
                    // 00.
                    val padding = ByteArray(16 - dataToSign.size % 16)
                    padding[0] = 0x80.toByte()
                    val paddedData = dataToSign + padding
                    Log.v(this, "===finaldata size ====: ${paddedData.size}====${paddedData.toHexString()}===")
                    for (i in subkey2.indices) {
                        paddedData[paddedData.size - 16 + i] = (paddedData[paddedData.size - 16 + i].toInt() xor subkey2[i].toInt()).toByte()
                    }
                    paddedData
                }

                val encResult = AES.encryptAesCbc(dataToSign, key, Array(16) { 0.toByte() }.toByteArray(), Padding.NoPadding)
                Log.v(this, "===encResult : ${encResult.toHexString()}===")
                encryptedData = encResult.copyOfRange(encResult.size - 16, encResult.size)
            }
            return encryptedData
        }

        /**
         * Shifts the whole array left one bit, walking from the last byte so each byte's top bit
         * carries into the low bit of the byte before it, and the first byte's top bit is dropped.
         * Example: [0x01, 0x80] becomes [0x03, 0x00].
         */
        private fun ByteArray.rol(): ByteArray? {
            val shifted = ByteArray(this.size)
            var overFlow = false
            var carry: Boolean

            var i = this.size - 1
            while (i > -1) {
                carry = overFlow
                overFlow = (this[i].toInt() and -128) == -128
                shifted[i] = ((this[i].toInt() shl 1) + if (carry) 1 else 0).toByte()

                i--
            }
            return shifted
        }
    }
}
