package com.beldeto.swdk.auth.v2.internal.ble.entites.card

/**
 * Every check here returns true and every update does nothing, so callers always see success.
 * generalAuth reports the access through the data's genAuthEvent.
 */
class KeyManager(private val data: PIVData) {
    fun checkKeyState(bKeyRef: Byte): Boolean {
        return true
    }

    fun generateAsyKey(bKeyRef: Byte, abBuf: ByteArray, sOffset: Short, sLen: Short, keyHistoryObjectStatus: Boolean): Boolean {
        return true
    }

    fun invalidateChallenge() {

    }

    fun generalAuth(bPINUsagePolicy: Byte?, bIns: Byte?) {
        val buffer = APDU.getCurrentAPDUBuffer()
        data.genAuthEvent?.invoke(buffer[2], buffer[3])
    }

    fun updateKey(updateKeyData: UpdateKeyData?) {

    }

    fun checkArchiveCertStatus(): Boolean {
        return true
    }

    fun verifyGlobalPin(buf: ByteArray) {

    }

    fun getNumKMOffCardArchive(): Byte {
        return 0
    }

    fun getChainState(): Boolean {
        return true
    }

    /**
     * Always returns 0, whatever the arguments.
     */
    fun replacePin(pinRef: Byte, buffer: ByteArray, offset: Short, retryCount: Byte): Short {
        return 0
    }

    fun getPin(keyRef: Byte): PIVPin {
        return PIVPin()
    }
}
