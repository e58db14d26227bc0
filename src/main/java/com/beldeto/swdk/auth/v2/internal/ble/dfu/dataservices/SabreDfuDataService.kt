/*
 * Runs a Bluetooth LE firmware-update session with one peripheral through BluetoothCore, acting as
 * that core's connect delegate. Connect and disconnect callbacks push result codes into a channel
 * that startBleService waits on. Characteristic discovery picks a single- or multi-characteristic
 * DFU service and signals a second channel. Version and type queries write a command to the
 * control point, set state to Sent and wait on a per-request channel that waitToSetResult fills
 * when incoming data matches the expected reply; any other data is raised as
 * BLE_DATA_RECEIVED_EVENT_KEY. stopBleService always drops the DFU service, so startBleService
 * must run again before any further writes.
 */
package com.beldeto.swdk.auth.v2.internal.ble.dfu.dataservices

import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.enums.BleBootLoaderType
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.entities.adapter.enums.State
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDataServiceDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.entites.consts.DfuConst
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothService
import com.beldeto.swdk.base.Base
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.beldeto.swdk.utils.file.FileAdapter
import com.beldeto.swdk.utils.logs.Log

import java.util.Locale

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

class SabreDfuDataService(
    private val bluetoothServiceCore: BluetoothCore,
    private var bluetoothPeripheral: BluetoothPeripheral
) : Base(), ISabreDataService, IDataServiceDelegate {
    /**
     * A plain Channel() is a rendezvous channel, so trySend from a callback only succeeds while
     * startBleService is suspended in receive; a connect or disconnect callback that arrives while
     * nobody waits is dropped.
     */
    private val connectionChannel = Channel<Int>()
    private var mDfuBleService: DfuBleService? = null

    /**
     * Rendezvous as well: a discovery signal is kept only if startBleService is already waiting in
     * its 10 second receive.
     */
    internal val characteristicChannel = Channel<BluetoothService>()
    /**
     * Null except while getBootloaderType is waiting; while it is null, waitToSetResult's trySend
     * sends nothing.
     */
    internal var getDfuTypeChannel: Channel<BleBootLoaderType?>? = null
    internal var getDfuVersionChannel: Channel<FirmwareVersion>? = null

    /**
     * Set both from the changeMTU return value and from later didMtuChange callbacks, whichever
     * comes last.
     */
    var mMtu: Int = DEFAULT_MTU

    val zipFileAdapter: FileAdapter
        get() = bluetoothServiceCore.fileAdapter

    /**
     * Handshake flag: incoming data is held in waitToSetResult until a write has set Sent, and it
     * is set back to Received after each dispatch attempt.
     */
    private var state: State = State.Idle

    companion object {
        const val CONNECT_TIMEOUT = 40000
        const val DISCONNECT_TIMEOUT = 12000

        private const val DFU_VERSION_CMD = "1200"
        private const val DFU_TYPE_CMD = "1300"
        const val CONNECT_TRY = 1

        const val MAX_MTU_REQUEST = 517
        const val DEFAULT_MTU = 17
    }

    /**
     * Connects, waits up to 40 s for a connect or disconnect code, requests a larger MTU, then
     * waits for characteristic discovery, which creates mDfuBleService.
     */
    override suspend fun startBleService(): Boolean {
        Log.d(this, "Start ble Service")

        bluetoothServiceCore.connect(bluetoothPeripheral)
        Log.d(this, "startBleService - connect ", bluetoothPeripheral.uuid)
        val result = withTimeoutOrNull(CONNECT_TIMEOUT.toLong()) {
            // 0 = connected, 1 = disconnected; null on timeout
            connectionChannel.receive()
        }
        // A null result means the wait timed out and is mapped to code 2, so only code 0
        // continues.
        if (!waitAndCheckResult(result ?: 2))
            return false

        Log.d(this, "Connected")
        mMtu = bluetoothServiceCore.blueFalconAdapter.changeMTU(bluetoothPeripheral, MAX_MTU_REQUEST)
        Log.d(this, "Getting characteristic ...")
        // Throws TimeoutCancellationException if no discovery is signalled; the bootloader queries
        // catch it and retry.
        withTimeout(10000) {
            characteristicChannel.receive()
        }
        delay(500)

        return true
    }

    /**
     * Makes up to 11 attempts (i = 0..10). The first attempt assumes the service is already
     * started; after a failure the session is stopped, and each later attempt reconnects first.
     */
    suspend fun getBootloaderVersion(timeoutMs: Long = 5000): FirmwareVersion? {
        for (i in 0..10) {
            try {
                // Activate ble service on each iteration except the first one
                if (i > 0) {
                    startBleService()
                }

                getDfuVersionChannel = Channel()

                // Send the msg to the device
                Log.d(this, " get booloader version  ")

                // When mDfuBleService is null nothing is written, so the wait below times out and
                // the attempt is retried.
                mDfuBleService?.writeControlPointCharacteristicAsync(DFU_VERSION_CMD.hexStringToByteArray())
                // Sent must be set before waiting, or waitToSetResult would keep holding the reply
                // until its 3 s limit.
                state = State.Sent
                // On timeout this throws and control goes to the catch block, which tears the
                // connection down.
                val dfuVersion = withTimeout(timeoutMs) { getDfuVersionChannel?.receive() }
                getDfuVersionChannel = null
                return dfuVersion
            } catch (exception: Exception) {
                Log.e(this, "get bootloader Version Exception : $exception")
                stopBleService()
            }
        }
        // If not able to get the version, send null
        return null
    }

    /**
     * Same retry scheme as getBootloaderVersion. A reply whose type byte matches no
     * BleBootLoaderType is sent as null and is returned at once without retrying.
     */
    suspend fun getBootloaderType(timeoutMs: Long = 5000): BleBootLoaderType? {
        for (i in 0..10) {
            try {
                // Activate ble service on each iteration except the first one
                if (i > 0) {
                    startBleService()
                }
                getDfuTypeChannel = Channel()
                // Send the msg to the device
                mDfuBleService?.writeControlPointCharacteristicAsync(DFU_TYPE_CMD.hexStringToByteArray())
                state = State.Sent
                val dfuType = withTimeout(timeoutMs) { getDfuTypeChannel?.receive() }
                getDfuTypeChannel = null
                return dfuType
            } catch (exception: Exception) {
                Log.e(this, "get bootloader Type Exception : $exception")
                stopBleService()
            }
        }
        // If not able to get the type, send null
        return null
    }

    /**
     * The finally block runs cleanUp even if disconnect throws or the coroutine is cancelled
     * during the delay.
     */
    override suspend fun stopBleService() {
        Log.d(this, "stop BLE service")
        try {
            bluetoothServiceCore.disconnect(bluetoothPeripheral)
            Log.d(this, "Wait for Diconnected")
            delay(500)
        } finally {
            Log.d(this, "CLEAN UP")
            cleanUp()
        }
    }

    /**
     * Passing a null action unregisters the observer instead of registering it.
     */
    override fun registerBleConnectionChangedEvent(observer: Any, action: ((DataConnectionState) -> Unit)?) {
        if (action != null) {
            registerEvent(observer, "BLE_CONNECTION_CHANGED_EVENT_KEY", action)
        } else {
            unRegisterEvent(observer, "BLE_CONNECTION_CHANGED_EVENT_KEY")
        }
    }

    override fun registerBleDataReceivedEvent(observer: Any, action: ((ByteArray) -> Unit)?) {
        if (action != null) {
            registerEvent(observer, "BLE_DATA_RECEIVED_EVENT_KEY", action)
        } else {
            unRegisterEvent(observer, "BLE_DATA_RECEIVED_EVENT_KEY")
        }
    }

    /**
     * Runs after every property above is initialized, so the channels exist before any delegate
     * callback can arrive.
     */
    init {
        bluetoothServiceCore.setDeviceConnectDelegate(this)
    }

    /**
     * The peripheral is replaced after the signal is sent, so later disconnects, events and DFU
     * services use the instance reported by the callback.
     */
    override fun didDeviceConnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "didDeviceConnect.......... " + bluetoothPeripheral.name)
        connectionChannel.trySend(0)
        this.bluetoothPeripheral = bluetoothPeripheral
    }

    override fun didDeviceDisconnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "Sabre Dfu Data service DISCONNECTED " + bluetoothPeripheral.name)
        connectionChannel.trySend(1)
    }

    override fun didDiscoverServices(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "did Discover Services : " + bluetoothPeripheral.name)
    }

    override fun didRssiChange(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "did RSSI Change : " + bluetoothPeripheral.name + " + " + bluetoothPeripheral.rssi)
    }

    override fun didMtuChange(bluetoothPeripheral: BluetoothPeripheral, mtuValue: Int) {
        Log.d(this, "didMtuChange...: " + bluetoothPeripheral.name + " + " + mtuValue)
        mMtu = mtuValue
    }

    /**
     * Scans every service, and the last one whose lowercased name equals either UUID wins. The
     * first UUID selects the single-characteristic implementation. An existing mDfuBleService is
     * reused and only its characteristic is updated. The final trySend wakes startBleService.
     */
    private fun getDfuBleService(bluetoothPeripheral: BluetoothPeripheral) {
        var btService: BluetoothService? = null
        for (service in bluetoothPeripheral.services) {
            Log.d(this, "====DID DISCOVER CHARACTERISTC===services === " + service.name)
            // match either of the DFU service uuids
            if (service.name?.lowercase(Locale.ROOT) == "7a420001-3285-3812-84f2-4524897cdcba" || service.name?.lowercase(Locale.ROOT) ==  "00001530-1212-efde-1523-785feabcd123") {
                btService = service
            }
        }

        if (btService != null) {
            if (mDfuBleService == null) {
                mDfuBleService = if (btService.name?.lowercase(Locale.ROOT) == "7a420001-3285-3812-84f2-4524897cdcba")
                    SingleCharacteristicDfuService(bluetoothServiceCore, bluetoothPeripheral)
                else
                    MultiCharacteristicDfuService(bluetoothServiceCore, bluetoothPeripheral)
            }
            mDfuBleService?.updateCharacteristic(btService)
            mDfuBleService?.delegate = this
            characteristicChannel.trySend(btService)
        }
    }

    /**
     * Code 0 returns true; codes 1 and 2 raise a connection-changed event marked disconnect or
     * lost, and every code other than 0 returns false.
     */
    private fun waitAndCheckResult(resultCode: Int): Boolean {
        Log.d(this, "check result $resultCode")
        when (resultCode) {
            0 -> { // Connected successfully
                return true
            }

            1 -> { // Fail to connect (disconnected)
                Log.d(this, "Disconnected ")
                sendEvent(
                    "BLE_CONNECTION_CHANGED_EVENT_KEY",
                    DataConnectionState(
                        bluetoothPeripheral.uuid, false,
                        "disconnect"
                    )
                )
            }

            2 -> { // Time out, fail to connect within the time
                Log.d(this, "Lost")
                sendEvent(
                    "BLE_CONNECTION_CHANGED_EVENT_KEY",
                    DataConnectionState(
                        bluetoothPeripheral.uuid, false,
                        "lost"
                    )
                )
            }
        }
        return false
    }

    /**
     * Polls every 50 ms for up to 3000 ms until a write has set Sent, then dispatches the data.
     * For example, a 6-byte reply with the response and get-version op codes goes to the version
     * channel, and a 3-byte reply with the get-type op code maps byte 2 to a BleBootLoaderType. If
     * the limit runs out, the data is dropped.
     */
    suspend fun waitToSetResult(data: ByteArray?) {
        val nWaitingTime = 3000L

        withTimeoutOrNull(nWaitingTime) {
            while (state != State.Sent) {
                delay(50)
            }
            data?.apply {
                Log.d(this@withTimeoutOrNull, "ON CHARACTERISTIC DATA CHANGED ${toHexString()}")
                if (size == 6 && this[0] == DfuConst.OP_CODE_RESPONSE_CODE_KEY.toByte() && this[1] == DfuConst.OP_CODE_GET_DFU_VERSION.toByte()) {
                    val bootLoaderArray = ByteArray(4)
                    copyInto(
                        bootLoaderArray,
                        startIndex = 2,
                        endIndex = 4
                    )

                    val firmwareVersion = FirmwareVersion.parseVersion(
                        bootLoaderArray
                    )
                    getDfuVersionChannel?.trySend(firmwareVersion) // Send the response from the Device

                // Check for reading dfu Type
                } else if (
                    size == 3 &&
                    this[0] == DfuConst.OP_CODE_RESPONSE_CODE_KEY.toByte() &&
                    this[1] == DfuConst.OP_CODE_GET_BL_TYPE.toByte()
                ) {
                    val dfuType = BleBootLoaderType.values().firstOrNull { it.value == this[2].toInt() }
                    getDfuTypeChannel?.trySend(dfuType)
                } else { // All other response are treated as general response
                    sendEvent("BLE_DATA_RECEIVED_EVENT_KEY", this)
                }
            }
        }
        // Reached whether or not the timeout expired.
        state = State.Received
    }

    /**
     * Each callback starts its own MainScope coroutine, so the callback returns right away while
     * waitToSetResult may still be waiting for Sent.
     */
    protected fun onCharacteristicDataChanged(data: ByteArray) {
        val scope = MainScope()
        scope.launch {
            waitToSetResult(data)
        }
    }


    /**
     * Sets Sent first so that replies to this write are dispatched. A missing DFU service yields
     * null, which becomes Error. Running past the timeout throws rather than returning Error.
     */
    override suspend fun writeValueNoResponseAsync(data: ByteArray, timeoutMs: Int): SabreGattConnectionStatus {
        state = State.Sent
        return withTimeout(timeoutMs.toLong()) {
            mDfuBleService?.writeValueNoResponseAsync(data)
        } ?: SabreGattConnectionStatus.Error
    }

    /**
     * Returns false when no DFU service exists.
     */
    suspend fun writeControlPointCharacteristicAsync(data: ByteArray, timeoutMs: Long = 10L): Boolean =
        withTimeout(timeoutMs) { mDfuBleService?.writeControlPointCharacteristicAsync(data) } ?: false

    suspend fun writePacketCharacteristicWithoutResponseAsync(data: ByteArray): Boolean =
        mDfuBleService?.writePacketCharacteristicWithoutResponseAsync(data) ?: false

    /**
     * Makes the next discovery create a new DFU service object.
     */
    private fun cleanUp() {
        mDfuBleService?.cleanUp()
        mDfuBleService = null
    }

    // ************************************* IDeviceConnectDelegate  ************************************* //
    override fun didDiscoverCharacteristc(value: BluetoothPeripheral) {
        // Every characteristic-discovery callback goes through getDfuBleService, which can signal
        // startBleService.
        getDfuBleService(value)
    }

    override fun didDataServiceConnectionStateChanged(dataConnectionState: DataConnectionState) {
        TODO("Not yet implemented didDataServiceConnectionStateChanged")
    }

    /**
     * Forwards all received data to the Sent/Received dispatch in waitToSetResult.
     */
    override fun didDataReceived(data: ByteArray) {
        Log.d(this, "did data received : $data")
        onCharacteristicDataChanged(data)
    }
}
