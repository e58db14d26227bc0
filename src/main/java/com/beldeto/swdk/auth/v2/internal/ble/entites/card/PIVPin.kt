/*
 * Models a PIN that always reports itself validated and always reports 15 remaining tries.
 * Checking, updating, changing, resetting, counter reset and PUK lookup all throw
 * NotImplementedError.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PIVPin {
    constructor() {}

    /**
     * No check takes place, so callers see this PIN as verified from construction on.
     */
    fun isValidated(): Boolean {
        return true;
    }
    companion object {
        private const val NOT_IMPLEMENT = "PIVPin: Not yet implemented - Must port form wallet"
        private const val NOT_SUPPORT = "PIVPin: Not support"
    }

    fun update(buffer: ByteArray, offset: Short, pinLength: Byte) {
        throw NotImplementedError(NOT_SUPPORT)

    }
    fun check(pin: ByteArray?, offset: Short): Short {
        throw NotImplementedError("An operation is not implemented: " + NOT_IMPLEMENT)

    }

    fun getTriesRemaining(): Int {
        return 0x0F; // 15
    }

    fun getPukRef(): Byte {
        throw NotImplementedError("An operation is not implemented: " + NOT_IMPLEMENT)
    }

    fun changePin(buffer: ByteArray?, offset: Short): Short {
        throw NotImplementedError(NOT_SUPPORT)
    }
    fun reset() {
        throw NotImplementedError(NOT_SUPPORT)
    }

    fun resetCntr(bMode: Byte, buffer: ByteArray?, offset: Short, puk: PIVPin?): Short {
        throw NotImplementedError(NOT_SUPPORT)
    }

}
