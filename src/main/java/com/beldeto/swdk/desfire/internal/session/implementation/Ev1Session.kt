/*
 * Completes the second step of a challenge–response authentication and encrypts command data for
 * the session that follows. authPart2 decrypts the card's reply, checks the echoed RndB, stores a
 * derived key in ssEnc and returns rotated RndA encrypted for the card. compute encrypts data
 * under mEncKey.
 */
package com.beldeto.swdk.desfire.internal.session.implementation

import com.beldeto.swdk.desfire.internal.crypto.CmacAES
import com.beldeto.swdk.desfire.internal.extensions.rotate
import com.beldeto.swdk.desfire.internal.extensions.take
import com.beldeto.swdk.desfire.internal.extensions.takeLast
import com.beldeto.swdk.desfire.internal.session.AbsSession

internal class Ev1Session : AbsSession() {

    /**
     * Three 16-byte blocks.
     */
    override var bufferSize = 3 * 16

    override fun authPart2(
        rndB: ByteArray,
        challenge: ByteArray,
        data: ByteArray,
    ): ByteArray? {
        val decrypted = decrypt(data, mKey, challenge)
        // The card must answer with RndB rotated left by one byte
        if (!rndB.rotate(1).contentEquals(decrypted.takeLast(16))) {
            // Null signals failed authentication; ssEnc is left untouched.
            return null
        }

        val rndA = decrypted.take(16)
        val rotatedRndA = rndA.rotate(1)

        ssEnc = genSessionKey(rndA, rndB)
        // The IV chains from the last 16-byte block of the received ciphertext.
        val iv = data.takeLast(16)
        return encrypt(rotatedRndA, mKey, iv)
    }

    override fun compute(cmd: ByteArray, data: ByteArray): ByteArray {
        // The IV is the CMAC of the command, computed with an all-zero starting IV.
        val iv = CmacAES.calculateApdu(cmd, mEncKey, ByteArray(16))
        encData = encrypt(data, mEncKey, iv)
        // The result is also kept in encData.
        return encData!!
    }

    // Session key: first 4 bytes of RndA and RndB, then last 4 bytes of each
    private fun genSessionKey(
        rndA: ByteArray,
        rndB: ByteArray,
    ): ByteArray {
        // Two 16-byte inputs give a 16-byte key: 4+4+4+4 bytes.
        require(rndA.size == 16 && rndB.size == 16)
        return rndA.take(4)
            .plus(rndB.take(4))
            .plus(rndA.takeLast(4))
            .plus(rndB.takeLast(4))
    }
}
