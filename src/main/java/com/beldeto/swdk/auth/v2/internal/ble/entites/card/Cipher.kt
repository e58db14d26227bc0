/*
 * Abstract cipher driven by mode and algorithm byte constants. getInstance returns an RSACipher
 * only for ALG_RSA_NOPAD and null for every other algorithm, whatever externalAccess is.
 * Subclasses implement init, update and doFinal over byte arrays addressed by Short offsets and
 * lengths.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

abstract class Cipher {
    companion object {
        const val MODE_ENCRYPT: Byte = 1
        const val MODE_DECRYPT: Byte = 2
        const val ALG_RSA_NOPAD: Byte = 12
        const val ALG_DES_ECB_NOPAD: Byte = 13
        const val ALG_DES_CBC_NOPAD: Byte = 13
        fun getInstance(algorithm: Byte, externalAccess: Boolean): Cipher? {
            if (algorithm == ALG_RSA_NOPAD)
                return RSACipher()
            else
                return null
        }
    }

    abstract fun init(theKey: Key, theMode: Byte)
    abstract fun init(theKey: Key, theMode: Byte, bArray: ByteArray, bOff: Short, bLen: Short)
    abstract fun doFinal(inBuff: ByteArray, inOffset: Short, inLength: Short, outBuff: ByteArray,
                         outOffset: Short): Short

    abstract fun update(inBuff: ByteArray, inOffset: Short, inLength: Short, outBuff: ByteArray,
                        outOffset: Short): Short
}
