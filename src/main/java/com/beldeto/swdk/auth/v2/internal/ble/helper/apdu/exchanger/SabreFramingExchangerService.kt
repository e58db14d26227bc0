/*
 * Splits outgoing APDUs into BLE frames and joins incoming frames into one reply, over an
 * ISabreDataService. Each frame starts with a header byte: the low three bits are a sequence
 * counter modulo 8, bit 0x20 means more frames follow, and a set bit 0x40 or 0x80 marks a
 * transport frame that is taken whole. sendInitPackage or sendResponseApdu set state to Sent;
 * readCommandApdu then waits on a conflated channel that didDataReceived signals from the
 * data-service callback. packageSeq, response and state are shared between the calling coroutine
 * and that callback.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.auth.v2.base.BaseService
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.entities.adapter.enums.State
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDataServiceDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.logs.Log
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.experimental.or
import kotlin.math.min

internal class SabreFramingExchangerService(
    val uuid: String,
    private val dataService: ISabreDataService?
) : BaseService(), IDataServiceDelegate {

    companion object {
        /**
         * Written without response by stopService before the BLE service is stopped.
         */
        val DISCONNECT_COMMAND = byteArrayOf(0x40, 0x01)

        /**
         * Payload bytes per frame; with the header byte a frame is at most 20 bytes.
         */
        const val MAX_PACKAGE_LEN = 19
    }

    /**
     * Next frame index to send or expect; only its low three bits go on the wire. It is reset
     * before each send and each new reply.
     */
    private var packageSeq: Int = 0

    var response: ByteArray? = null

    var state = State.Idle

    // Conflated: a reply completed before readCommandApdu waits keeps its signal; a new reply drops the old one.
    private val stateReceiver = Channel<State>(Channel.CONFLATED)

    init {
        // Callbacks are registered at construction, so frames can arrive before startService; with
        // a null dataService nothing is registered.
        dataService?.registerBleDataReceivedEvent(this) {
            didDataReceived(it)
        }

        dataService?.registerBleConnectionChangedEvent(this) {
            didDataServiceConnectionStateChanged(it)
        }
    }

    suspend fun startService(): Boolean? {
        Log.v(this, "====startService====", uuid )

        packageSeq = 0

        return dataService?.startBleService()
    }

    suspend fun stopService() {
        Log.v(this, "===stopService====", uuid)

        dataService?.writeValueNoResponseAsync(DISCONNECT_COMMAND)
        dataService?.stopBleService()
        state = State.Idle
    }

    suspend fun sendInitPackage(initPackage: ByteArray, timeoutMs: Int = 1000): Boolean {
        Log.d(this, "====SEND INIT PACKAGE ${ByteArrayExt.toHexString(initPackage)}" , uuid)

        packageSeq = 0
        state = State.Sent

        val res = dataService?.writeValueNoResponseAsync(initPackage, timeoutMs) == SabreGattConnectionStatus.Success

        if (!res) state = State.Error

        return res
    }

    /**
     * Read the APDU from the callback
     *
     * @param timeoutMs the timeout
     * @return the apdu read from the callback
     */
    suspend fun readCommandApdu(timeoutMs: Long = 3000L): ByteArray? {
        Log.v(this, "begin read command APDU $state", uuid)
        // A reply finished before this call is returned without waiting, and state stays Received,
        // so repeated calls return the same bytes.
        if (state == State.Received) return response
        if (state == State.Error) {
            Log.e(this, "readCommandApdu return null because in error state")
            return null
        }

        // No frame has arrived yet, so buffers are reset here and any stale signal is drained so
        // it cannot end this wait. didDataReceived does the same if the first frame wins the race.
        if (state == State.Sent) {
            state = State.Receiving
            packageSeq = 0
            response = byteArrayOf()
            stateReceiver.tryReceive()
        }


        // No reply within the timeout gives null, like a read in the Error state.
        val receivedState = withTimeoutOrNull(timeoutMs) {
             stateReceiver.receiveCatching().getOrNull()
        }

        Log.v(this, "===end read command APDU $receivedState ====  ${response?.let { ByteArrayExt.toHexString(it) }}",
            uuid
        )
        // An Error signal also gives null; state is not changed here, so after a timeout it stays
        // Receiving.
        return if (receivedState == State.Received) response else null
    }

    suspend fun sendResponseApdu(apdu: ByteArray): Boolean {
        state = State.Sending

        Log.v(this, "===== SEND RESPONSE APDU==== ${ByteArrayExt.toHexString(apdu)}", uuid)
        packageSeq = 0
        var res = true
        var sentLen = 0
        // Example: a 45-byte APDU goes as chunks of 19, 19 and 7 with headers 0x20, 0x21 and 0x02.
        // State becomes Sent before the last write.
        while (sentLen < apdu.size) {
            val curLen = min(MAX_PACKAGE_LEN, apdu.size - sentLen)
            val data = ByteArray(curLen + 1)
            apdu.copyInto(data, 1, sentLen, sentLen + curLen)
            sentLen += curLen
            if (sentLen == apdu.size) {
                data[0] = 0
                state = State.Sent
            } else {
                data[0] = 0x20
            }

            data[0] = (data[0] or (packageSeq++ and 7).toByte())
            Log.v(this, "===== BEGIN WRITE STATE=== $state", uuid)
            dataService?.let {
                // After a failed write, && short-circuits, so the remaining frames are skipped
                // while the loop still runs to the end.
                res = res && it.writeValueNoResponseAsync(data) == SabreGattConnectionStatus.Success
            }

        }

        if (!res) {
            state = State.Error
        }

        return res
    }

    override fun didDataReceived(data: ByteArray) {
        Log.v(this, "didDataReceived.....State = $state. FramingReceived : ${ByteArrayExt.toHexString(data)} / $packageSeq",  uuid)

        if (state == State.Error) {
            Log.v(this, "didDataReceived.....receive Data in Error State ====== ", uuid)
            // In Error every frame only signals Error again, until a send resets state.
            stateReceiver.trySend(State.Error)
            return
        }
        // toInt sign-extends, so a header of 0x80 or more turns negative; the mask below still
        // flags it.
        val flags = data[0].toInt()

        val frameSeq = flags and 7
        val transportFlags = flags and 63.inv()

        try {
            if (transportFlags != 0) {
                Log.v(this, "[$uuid] ===Transport Exception ", uuid)
                // For a transport frame the whole frame, header included, becomes the response.
                response = data
                Log.v(this, "[$uuid] ==== RESPONSE ==== ${ByteArrayExt.toHexString(data)}", uuid)

                this.state = State.Received
                stateReceiver.trySend(State.Received)
                return
            }


            if (state == State.Sent) {
                Log.v(this, "[$uuid] State = $state. Initializing dataWriter", uuid)

                packageSeq = 0
                this.state = State.Receiving
                response = byteArrayOf()
                stateReceiver.tryReceive()
            }

            // Infix and binds tighter than !=, so the check is frameSeq against packageSeq modulo 8.
            // Any gap or repeat fails the whole read.
            if (frameSeq != packageSeq and 7) {
                Log.v(this, "[$uuid] ===Invalid package seq ")
                // State is left unchanged, and later frames are still checked against the same
                // packageSeq.
                stateReceiver.trySend(State.Error)
                return
            }

            packageSeq++
            response = this.response?.plus(data.drop(1))

            // A clear 0x20 bit marks the final frame of the reply.
            val last = (flags and 0x20 == 0)
            if (last) {
                this.state = State.Received
                stateReceiver.trySend(State.Received)
            }
        } catch (e: Exception) {
            Log.v(this, "[$uuid] didDataReceived....receive Data Exception ${e.stackTraceToString()}", uuid)
            stateReceiver.trySend(State.Error)

        }
    }

    override fun didDataServiceConnectionStateChanged(dataConnectionState: DataConnectionState) {
        Log.v(this, "[$uuid] didDataServiceConnectionStateChanged... : ${dataConnectionState.identifier}==== ${dataConnectionState.isConnected}", uuid)

        if (!dataConnectionState.isConnected) {
            // A waiting readCommandApdu is not woken by a disconnect and runs until its timeout.
            state = State.Idle
        }
    }

    fun getDataService(): ISabreDataService {
        return dataService!!
    }

    fun runCoroutine(action: suspend () -> Unit) {
        startCoroutine {
            action()
        }
    }
}
