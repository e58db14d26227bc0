package com.beldeto.swdk.desfire.internal.crypto

import com.beldeto.swdk.desfire.internal.crypto.aes.AesCBC
import com.beldeto.swdk.desfire.models.CommandApdu

/**
 * AES-CMAC (RFC 4493) giving the full 16 bytes; iv is the starting chaining value.
 */
object CmacAES {
    fun get(key: ByteArray, data: ByteArray, iv: ByteArray = ByteArray(16)): ByteArray {
        // L is AES of the zero block under the key; K1 is L doubled.
        val k1 = subKey(AesCBC.encrypt(ByteArray(16), key, ByteArray(16)))
        // Empty data is never complete: it is padded to one block 0x80 00…00 and uses K2.
        val complete = data.isNotEmpty() && data.size % 16 == 0
        // 20 bytes plus the 0x80 marker make 21, zero-filled to 32.
        val padded = if (complete) data.copyOf() else (data + 0x80.toByte()).let { it.copyOf((it.size + 15) / 16 * 16) }
        // K2 is K1 doubled.
        val last = if (complete) k1 else subKey(k1)
        // Only the last block is masked with the subkey.
        for (i in 0 until 16) padded[padded.size - 16 + i] = (padded[padded.size - 16 + i].toInt() xor last[i].toInt()).toByte()
        // The last CBC ciphertext block is the tag; a nonzero iv chains this MAC onto an earlier
        // one.
        return AesCBC.encrypt(padded, key, iv).copyOfRange(padded.size - 16, padded.size)
    }

    /**
     * CMAC over the instruction byte and the data of the given command APDU.
     */
    fun calculateApdu(apdu: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        CommandApdu(apdu).let { get(key, byteArrayOf(it.ins.byte) + it.data, iv) }

    // Doubling in GF(2^128): shift left by one bit, xor 0x87 into the last byte on carry.
    private fun subKey(l: ByteArray): ByteArray = ByteArray(16) { i ->
        val next = if (i < 15) (l[i + 1].toInt() and 0xFF) ushr 7 else 0
        ((l[i].toInt() shl 1) or next).toByte()
    }.also { if (l[0].toInt() and 0x80 != 0) it[15] = (it[15].toInt() xor 0x87).toByte() }
}
