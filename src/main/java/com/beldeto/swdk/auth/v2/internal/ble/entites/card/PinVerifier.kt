/*
 * With no app PIN set, any PIN is accepted with 9000 and the counter resets to 10; with an app
 * PIN, verify throws NotImplementedError.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PinVerifier(private val appPin:String? = null): IPINVerifier {
    private var iCount = 10;
    override fun verify(pin: ByteArray, offset: Short): Short {
        if (appPin.isNullOrEmpty()) {
            iCount = 10;
            return 0x9000.toShort();
        }
        throw NotImplementedError("An operation is not implemented: " + "Not yet implemented")
    }

    /**
     * Each read lowers the counter, never below zero.
     */
    override val triesRemaining: Byte get() {
        if (--iCount < 0) {
            iCount = 0
        }
        return iCount.toByte()
    }
}
