/*
 * Keeps one shared 2048-byte command and response buffer, reached through the companion's single
 * instance, and tracks whether it holds incoming or outgoing data. A command is loaded with
 * setIncomingAndReceive(buffer). A response is marked with sendBytes, setOutgoingAndSend or
 * sendBytesLong. getOutgoingData then copies it out once and resets the state, offset and length.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class APDU() {
    companion object {
        fun getCurrentAPDUBuffer(): ByteArray = getCurrentAPDU().getBuffer()
        fun getOutBlockSize(): Short = T1_BLOCK_SIZE
        fun getCurrentAPDU(): APDU = APDU.currentApdu
        const val STATE_INCOMING: Short = 1
        const val STATE_OUTGOING = 2.toShort()
        const val STATE_FULL_INCOMING = 0.toShort()
        private val currentApdu = APDU()
        private const val T1_BLOCK_SIZE: Short = 250
    }
    private var state = STATE_INCOMING
    private var offset: Short = 0
    private var outgoingLen: Short = 0
    fun getBuffer(): ByteArray {
        return buffer
    }

    fun getOutgoingData(): ByteArray {
        // Returns an empty array unless a response is marked, so a second call after reading gets
        // nothing.
        if (state != STATE_OUTGOING)
            return ByteArray(0)
        var outgoing = ByteArray(outgoingLen.toInt())
        // Copies outgoingLen bytes starting at offset; for example, offset 5 and length 3 copies
        // indices 5 to 7.
        getBuffer().copyInto(outgoing, 0, offset.toInt(), outgoingLen + offset.toInt())
        state = STATE_INCOMING
        outgoingLen = 0.toShort()
        offset = 0.toShort()
        return outgoing
    }

    fun setOutgoingAndSend(sOffsetData: Short, sLength: Short) {
        setOutgoing()
        setOutgoingLength(sLength)
        offset = sOffsetData
    }

    fun setOutgoingLength(sLen: Short) {
        outgoingLen = sLen
    }

    fun setIncomingAndReceive(buffer: ByteArray) {
        // A source longer than the 2048-byte buffer makes System.arraycopy throw.
        System.arraycopy(buffer, 0, this.buffer, 0, buffer.size)
        state = STATE_FULL_INCOMING
    }

    fun setIncomingAndReceive(): Short {
        // Reads byte 4 as unsigned, so a stored -56 gives 200.
        return (if (buffer[4] >= 0) buffer[4] else buffer[4] + 256).toShort()
    }

    fun getCurrentState(): Short {
        return state
    }

    fun setOutgoing(): Short {
        state = STATE_OUTGOING
        return 0.toShort()
    }

    fun sendBytesLong(abResponse: ByteArray, sRespOffset: Short, sRespLen: Short) {
        setOutgoing()
        // The response is always copied to the start of the buffer, so the offset goes back to 0.
        System.arraycopy(abResponse, sRespOffset.toInt(), buffer, 0, sRespLen.toInt())
        setOutgoingLength(sRespLen)
        offset = 0
    }

    fun sendBytes(sOffset: Short, sLen: Short) {
        setOutgoing()
        offset = sOffset
        outgoingLen = sLen
    }

    private val buffer: ByteArray
    init {
        buffer = ByteArray(2048)
    }
}
