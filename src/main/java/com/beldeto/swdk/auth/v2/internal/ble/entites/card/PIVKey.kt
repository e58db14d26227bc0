/*
 * Declares a single static decryption entry point, which always throws NotImplementedError when
 * called.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PIVKey {
    companion object {
        fun decryptData(buf: ByteArray, offset: Byte, lc1: Short, padding: Boolean, secure: SecureChannel?) {
            throw NotImplementedError("Not support")
        }

    }
}
