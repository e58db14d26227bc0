/*
 * Carries one credential's hex AID and one hex verification key with its number.
 */
package com.beldeto.swdk.desfire.internal.model

data class BleDesfireData(
    val credentialId: Long,
    val aid: String,
    val verifyKeyNum: Int,
    val verifyKey: String
) {
    /**
     * Wraps that key into a single-key DesfireDataWrapper with no files and auto-authenticate on.
     */
    fun toDesfireDataWrapper(): DesfireDataWrapper {
        return DesfireDataWrapper.single(
            credentialId, aid,
            listOf(Pair(verifyKeyNum, verifyKey))
        )
    }
}
