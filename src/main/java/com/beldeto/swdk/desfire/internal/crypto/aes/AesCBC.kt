package com.beldeto.swdk.desfire.internal.crypto.aes

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-CBC without padding; encrypt zero-fills the data up to a whole number of 16-byte blocks.
 */
object AesCBC {
    /**
     * Zero-fills, e.g. 20 bytes become 32; decrypt does not strip it, so callers must know the
     * real length.
     */
    fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.copyOf((data.size + 15) / 16 * 16))

    /**
     * Data must be a whole number of blocks, or doFinal throws IllegalBlockSizeException.
     */
    fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data)

    /**
     * A new Cipher per call, since a Cipher instance is not thread-safe. The key must be 16, 24 or
     * 32 bytes and the iv 16.
     */
    private fun cipher(mode: Int, key: ByteArray, iv: ByteArray) = Cipher.getInstance("AES/CBC/NoPadding").apply {
        init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
    }
}
