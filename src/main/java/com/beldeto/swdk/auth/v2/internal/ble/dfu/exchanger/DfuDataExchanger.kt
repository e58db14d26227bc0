/*
 * Splits outgoing byte arrays into BLE write frames with a one-byte header, and rebuilds incoming
 * frames into one response for the DFU exchange. In the header, the low three bits carry a rolling
 * sequence, bit 0x20 marks that more frames follow, and bits 0x40 and 0x80 signal a transport
 * error. Any of sendResponseApdu, sendInitPackage or setSendState leaves the state at SENT. The
 * next frame received, or the next readCommandApdu call, then resets the sequence, opens a
 * one-slot channel and empties the buffer. The final frame pushes the buffer into that channel,
 * where readCommandApdu picks it up.
 */
package com.beldeto.swdk.auth.v2.internal.ble.dfu.exchanger

import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IApduDataExchanger
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDataServiceDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel
import kotlin.math.min

/**
 * maxPackageLen counts payload bytes per frame and does not include the header byte.
 */
internal class DfuDataExchanger(
    private var dataService: ISabreDataService,
    private var maxPackageLen: Int = 19
) : IApduDataExchanger, IDataServiceDelegate {

    var response: ByteArray?= null
    private var receivingChannel: Channel<ByteArray?>?= null
    private var packageSeq: Byte = 0
    /**
     * Stays ERROR after a flagged frame or an exception until sendInitPackage or setSendState sets
     * SENT again, and sendResponseApdu refuses to write while it is ERROR.
     */
    private var state = State.IDLE
    private var lostChannel: Channel<Boolean>? = null

    init {
        // Registration happens during construction, so callbacks can arrive as soon as the object
        // exists.
        dataService.registerBleConnectionChangedEvent(this) { state ->
            didDataServiceConnectionStateChanged(state)
        }
        dataService.registerBleDataReceivedEvent(this) { data ->
            didDataReceived(data)
        }
    }

    override fun didDataServiceConnectionStateChanged(dataConnectionState: DataConnectionState) {
        if (!dataConnectionState.isConnected){
            lostChannel?.trySend(true)
        }
    }

    override fun didDataReceived(data: ByteArray) {
        Log.d(this, "State = $state. FramingReceived : ${data.toHexString()}/${packageSeq.toInt()}")
        if (state == State.ERROR) {
            return
        }
        // Example: header 0x21 gives chunk index 1 and flags 0, while header 0x41 gives flags 0x40
        // and moves to ERROR. Neither value reads bits 0x08 or 0x10.
        val chunkIndex = (data[0].toInt() and 7).toByte()
        val transportFlags = (data[0].toInt() and 63.inv()).toByte()
        try {
           if(transportFlags != 0.toByte()) {
                Log.e(this, "====Transport Exception====")
                state = State.ERROR
                return
           }

            // This is the same reset as in readCommandApdu. Whichever runs first after a send does
            // it, and the RECEIVING state it leaves keeps the other from wiping frames already
            // collected.
            if(state == State.SENT) {
                Log.d(this, "State = $state. Initializing dataWriter")
                packageSeq = 0
                state = State.RECEIVING
                receivingChannel = Channel(1)
                response = byteArrayOf()
            }

            // An out-of-order frame is dropped without error and the expected index stays the
            // same, so one lost frame stalls the response until readCommandApdu times out.
            if (chunkIndex != (packageSeq.toInt() and 7).toByte()) {
                Log.e(this, "Invalid package seq: ${packageSeq.toInt()}")
                return
            }
            packageSeq = (packageSeq + 1).toByte()

            // response is still null before any send, so frames that arrive while IDLE are thrown
            // away.
            response = response?.plus(data.drop(1))

            // trySend does not suspend the BLE callback, and the channel's single slot holds the
            // buffer until readCommandApdu receives it.
            if ((data[0].toInt() and 0x20) == 0) {
                state = State.RECEIVED
                receivingChannel?.trySend(response)
            }
        }
         catch (ex: Exception) {
            // Closing the channel makes a waiting receive fail at once instead of running until
            // the timeout.
            try {
                state = State.ERROR
                this.receivingChannel?.close()
            } catch (e: Exception) {
                Log.e(this, "got another exception on reporting: $e")
            }
        }
    }

    override fun getCurrentDataService(): ISabreDataService {
        return dataService
    }

    override suspend fun startService(): Boolean {
        TODO("Not yet implemented start service in DfuDataExchanger")
    }

    override suspend fun stopService() {
        TODO("Not yet implemented stop service in DfuDataExchanger")
    }

    /**
     * Readies receiving for a reply to data that was written some other way.
     */
    fun setSendState(){
        state = State.SENT
    }
    override suspend fun readCommandApdu(timeoutMs: Long): ByteArray? {
        if (state == State.SENT) {
            packageSeq = 0
            state = State.RECEIVING
            receivingChannel = Channel(1)
            response = byteArrayOf()
        }
        // withTimeout throws TimeoutCancellationException if no full response arrives in time.
        // Null comes back only when no channel exists.
        return withTimeout(timeoutMs) {
            val channel = receivingChannel ?: return@withTimeout null
            channel.receive()
        }
    }

    override suspend fun sendResponseApdu(responseApdu: ByteArray, timeoutMs: Long): Boolean {
        var success = true
        if (state == State.ERROR) {
            return false
        }
        state = State.SENDING
        var frmSeq = 0
        var posInData = 0
        // Frames carry at most maxPackageLen payload bytes. Example with 19: 45 bytes become frames
        // of 19, 19 and 7 payload bytes with headers 0x20, 0x21 and 0x02. Empty input sends nothing
        // and returns true.
        while (posInData < responseApdu.size) {
            val lenToSend = min(maxPackageLen, responseApdu.size - posInData)
            val frame = ByteArray(lenToSend + 1)
            responseApdu.copyInto(frame, 1, posInData, posInData+lenToSend)
            // Header byte: 0x20 marks that more frames follow, low 3 bits carry the frame sequence
            if (posInData + lenToSend == responseApdu.size) {
                state = State.SENT
                frame[0] = 0
            } else {
                frame[0] = 0x20
            }
            frame[0] = (frame[0].toInt() or (frmSeq and 7)).toByte()
            frmSeq++
            posInData += lenToSend
            // Waits one millisecond between frames.
            delay(1)
            if (success) {
                // After the first failed write, the loop still steps through the remaining frames
                // but skips writing them, and the result is false.
                if (dataService.writeValueNoResponseAsync(frame) != SabreGattConnectionStatus.Success) {
                    success = false
                }
            }
        }
        return success
    }

    override suspend fun sendInitPackage(initPackage: ByteArray): Boolean {
        Log.d(this, "====SEND INIT PACKAGE")
        packageSeq = 0
        state = State.SENT

        // The init package is written as is, with no frame header, and the state is already set to
        // collect the reply.
        return dataService.writeValueNoResponseAsync(initPackage) == SabreGattConnectionStatus.Success
    }

    override fun runCoroutine(action: suspend () -> Unit) {
        TODO("Not yet implemented")
    }

    enum class State {
        IDLE,
        SENDING,
        SENT,
        RECEIVING,
        RECEIVED,
        ERROR
    }

}
