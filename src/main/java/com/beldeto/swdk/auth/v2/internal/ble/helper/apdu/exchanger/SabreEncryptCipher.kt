package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.logs.Log
import com.soywiz.krypto.AES
import com.soywiz.krypto.Padding

/**
 * @desc  Data exchanger, chứa dữ liệu aes cbc, iv, challenge
 */
internal class SabreEncryptCipher {

    var sabreChallenge: ByteArray? = null

    var key: ByteArray? = null
    var eIV: ByteArray? = null
    var dIV: ByteArray? = null
    var established = false
    var isInitValue = false

    /**
     * @param initKey: Key mục đích để encrypt, decrypt data
     * @param initIV: IV mục đích để encrypt data
     * @param initChallenge: challenge mục đích để encrypt data
     */
    fun setInitValue(initKey: ByteArray?, initIV: ByteArray?, initChallenge: ByteArray?) {
        // Clearing established makes the next encryptData decrypt the new challenge and prepend it
        // again.
        established = false
        key = initKey
        eIV = initIV
        sabreChallenge = initChallenge

        isInitValue = true
    }


    /**
     * @param data: Cập nhập IV, phục vụ để encrypt data
     */
    fun setEncryptIV(data: ByteArray?) {
        eIV = data
    }

    /**
     * @param data: Cập nhập challenge, phục vụ để encrypt data
     */
    fun setChallenge(data: ByteArray?) {
        sabreChallenge = data
    }

    /**
     * Encrypt data; the first call prepends the decrypted challenge
     */
    fun encryptData(data: ByteArray?): ByteArray? {
        Log.v(this, "==encrypt data ====iv ${dIV?.let { ByteArrayExt.toHexString(it) }}")
        Log.v(this, "==encrypt data ====challenge ${sabreChallenge?.let { ByteArrayExt.toHexString(it) }}")
        Log.v(this, "==encrypt data ====data ${data?.let { ByteArrayExt.toHexString(it) }}")
        var encryptData: ByteArray? = null
        // Nếu data != null ,tiến hành encrypt
        data?.let {
            // key and eIV must already be set, or this throws. eIV itself is never advanced by
            // encryption.
            encryptData = AES.encryptAesCbc(data, key!!, eIV!!, Padding.PKCS7Padding)
            Log.v(this, "testscrypt1 ==== ${ByteArrayExt.toHexString(encryptData!!)}")

            // Keeps the last ciphertext block for decryptData. For example, 20 bytes of data pad
            // to 32 bytes of ciphertext, so dIV holds bytes 16 to 31.
            dIV = ByteArray(16)
            encryptData!!.copyInto(dIV!!, 0, encryptData!!.size - 16, encryptData!!.size)

            // Only the first call after setInitValue does this. The challenge is replaced by its
            // ECB decryption, with no padding, so its length must be a multiple of 16.
            if (!established) {
                sabreChallenge =
                    AES.decryptAesEcb(sabreChallenge!!, this.key!!, Padding.NoPadding)
                Log.v(
                    this,
                    "final IOS testscrypt2====== ${this.sabreChallenge?.let { ByteArrayExt.toHexString(it) }}"
                )
                established = true
                encryptData = sabreChallenge!! + encryptData!!
            }
        }

        // Null input returns null and leaves all state unchanged.
        return encryptData
    }

    /**
     * @param data: data cần decrypt
     */
    fun decryptData(data: ByteArray?): ByteArray {
        // Uses the last block of the most recent encryption when one exists, otherwise the initial
        // eIV.
        var decryptIV = eIV
        if (dIV != null) decryptIV = dIV
        return AES.decryptAesCbc(data!!, key!!, decryptIV!!, Padding.PKCS7Padding)
    }
}
