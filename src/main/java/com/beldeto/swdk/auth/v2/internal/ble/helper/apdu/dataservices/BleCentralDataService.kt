/*
 * Runs a BLE central session with one peripheral: it connects, waits for the target
 * characteristic, enables notifications on it, and then writes bytes to it. Delegate callbacks
 * from BluetoothCore turn connect, disconnect and discovery events into results on two
 * BleSimpleChannel instances, which startBleService awaits with timeouts. Observers registered by
 * key receive incoming characteristic values and connection state changes. startBleService must
 * succeed before writeValueNoResponseAsync can find a characteristic, and each disconnect of this
 * peripheral clears that characteristic again.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices

import com.beldeto.swdk.auth.v2.entities.adapter.BleCentralOption
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceCharacteristicDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.helper.extension.BleSimpleChannel
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothCharacteristic
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.base.Base
import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.logs.Log

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The service and characteristic UUIDs are compared with lowercased names from discovery, so they
 * only match when given in lowercase. A customMtu of 0 or less leaves the MTU unchanged.
 */
internal class BleCentralDataService(
    private val bluetoothCore: BluetoothCore,
    private var bluetoothPeripheral: BluetoothPeripheral,
    private var serviceUUID: String = "7a420001-3285-3812-84f2-4524897cdcba",
    private var characteristicUUID: String = "7a420003-3285-3812-84f2-4524897cdcba",
    private var customMtu: Int = 0,
) : Base(), ISabreDataService, IDeviceCharacteristicDelegate {
    companion object {
        private const val GET_SERVICE_TIMEOUT = 5500
        /**
         * Time in milliseconds that startBleService waits for the characteristic after a
         * successful connect.
         */
        private const val GET_CHARACTERISTIC_TIMEOUT = 2000
        /**
         * The do-while loop in startBleService makes at most this many connect attempts in total.
         */
        private const val CONNECT_RETRY = 2
        
        // Connect timeout in seconds
        private const val CONNECT_TIMEOUTS = 40
        private const val DISCONNECT_TIMEOUT = 12000
    }
    
    private var _session: Int = 0
    private var bluetoothCharacteristic: BluetoothCharacteristic? = null
    private var _configOption: BleCentralOption = BleCentralOption()
    private var connectionChannel: BleSimpleChannel = BleSimpleChannel()
    private var characteristicChannel: BleSimpleChannel = BleSimpleChannel()
    /**
     * 40 seconds becomes 40000 ms, the wait for a connect result on each attempt.
     */
    private var _connectTimeoutMs: Int = CONNECT_TIMEOUTS * 1000
    
    /**
     * Keyed by observer, so registering the same observer again replaces its action; null actions
     * stay in the map but are skipped on dispatch.
     */
    private val onDataReceived = HashMap<Any, ((ByteArray) -> Unit)?>()
    private val onConnectionStateChanged = HashMap<Any, ((DataConnectionState) -> Unit)?>()
    
    init {

        // Clears any subscriptions held for this peripheral uuid; startBleService subscribes again
        // when it runs.
        bluetoothCore.unSubscribeConnectDelegate(bluetoothPeripheral.uuid)
        bluetoothCore.unSubscribeDeviceCharacteristic(bluetoothPeripheral.uuid)
    }
    
    override suspend fun startBleService(): Boolean {
        var retryCount = 0
        // Fresh channels, so that a result left over from an earlier session is not read as the
        // result of this one.
        connectionChannel = BleSimpleChannel()
        characteristicChannel = BleSimpleChannel()
        
        bluetoothCore.subscribeDeviceCharacteristic(bluetoothPeripheral.uuid, this)
        bluetoothCore.subscribeDeviceConnectDelegate(bluetoothPeripheral.uuid, this)
        
        do {
            // Only attempts after the first wait 500 ms before connecting again.
            if (retryCount > 0) {
                kotlinx.coroutines.delay(500)
            }
            
            bluetoothCore.connect(bluetoothPeripheral = bluetoothPeripheral)
            Log.d(this, "BleCentralDataService:startBleService... session = $_session ;retryCount = $retryCount", bluetoothPeripheral.uuid)
            
            // The result is null on timeout and false when didDeviceDisconnect sends false for
            // this peripheral.
            var result = withTimeoutOrNull(_connectTimeoutMs.toLong()) {
                connectionChannel.receive()
            }

            Log.d(this, "BleCentralDataService:startBleService... result = $result", bluetoothPeripheral.uuid)
            
            if (result != null && result == true) {
                Log.d(this, "BleCentralDataService:startBleService... Connected $_session")
                
                if (customMtu > 0) {
                    Log.d(this, "===BleCentralDataService.... change mtu $customMtu")
                    val blueFalconAdapter = bluetoothCore.blueFalconAdapter
                    blueFalconAdapter.changeMTU(bluetoothPeripheral, customMtu)
                }
                Log.d(this, "BleCentralDataService:startBleService... Getting characteristic $_session ...", bluetoothPeripheral.uuid)
                // didDiscoverCharacteristc sends true here once it finds the matching service and
                // characteristic.
                var resultCharacteristic = withTimeoutOrNull(GET_CHARACTERISTIC_TIMEOUT.toLong()) {
                    characteristicChannel.receive()
                }
                Log.d(this, "BleCentralDataService:startBleService... Getting ...resultCharacteristic... $resultCharacteristic..." , bluetoothPeripheral.uuid)
                
                if (resultCharacteristic != null && resultCharacteristic == true) {
                    val characteristic = bluetoothCharacteristic
                    if (characteristic != null) {
                        Log.d(this, "BleCentralDataService:startBleService... Get characteristic success $_session ...", bluetoothPeripheral.uuid)
                        // Turns on notifications, so that incoming values arrive through
                        // didCharacteristcValueChanged.
                        bluetoothCore.notifyCharacteristic(bluetoothPeripheral, characteristic, true)
                        Log.d(this, "BleCentralDataService:startBleService... Get characteristic success1== $_session ...", bluetoothPeripheral.uuid)
                    }
                    return true
                }
            } else {
                //start over
                Log.d(this, "BleCentralDataService:startBleService... failure, now retry", bluetoothPeripheral.uuid)
            }
            // Example: the first attempt fails and retryCount becomes 1, which is below 2, so the
            // loop runs again; if the second attempt also fails, the count is 2 and the method
            // returns false. The worst case is about 2 × (40000 + 2000) + 500 ms.
            retryCount += 1
            
            // New channels are needed so that a false sent by a disconnect during the failed
            // attempt is not read by the next one.
            connectionChannel = BleSimpleChannel()
            characteristicChannel = BleSimpleChannel()
        } while (retryCount < CONNECT_RETRY)
        
        return false
    }
    
    override fun didDeviceConnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, " didDeviceConnect...... for: ${bluetoothPeripheral.uuid}")
        // Only this service's own peripheral completes the pending connect wait, while observers
        // are told about the connect of any peripheral that is reported.
        if (this@BleCentralDataService.bluetoothPeripheral.uuid == bluetoothPeripheral.uuid) {
            connectionChannel.trySend(true)
        }
        
        for ((_, action) in onConnectionStateChanged) {
            action?.invoke(DataConnectionState(bluetoothPeripheral.uuid, true, "connect"))
        }
        // Replaces the stored peripheral with the instance passed to this callback.
        updateBluetoothPeripheral(bluetoothPeripheral)
    }
    
    override suspend fun stopBleService() {
        Log.d(this, "stopBleService for: ${bluetoothPeripheral.uuid}")
        bluetoothCore.disconnect(bluetoothPeripheral)
        connectionChannel = BleSimpleChannel()
        // Channels are reset so that a later startBleService begins without stale results.
        characteristicChannel = BleSimpleChannel()
    }
    
    override suspend fun writeValueNoResponseAsync(data: ByteArray, timeoutMs: Int): SabreGattConnectionStatus {
        Log.d(this, "writeValueNoResponseAsync........: bluetoothCharacteristic = $bluetoothCharacteristic" +
                ", data = ${ByteArrayExt.toHexString(data)}")
        // There are four attempts, each preceded by an 80 ms pause; failed writes on indices 0 to
        // 2 add 200 ms. If all four fail, the waits total 4 × 80 + 3 × 200 = 920 ms. If no
        // characteristic is set, nothing is written and the result is Error.
        for (index in 0..3) {
            try {
                kotlinx.coroutines.delay(80)
                val characteristic = bluetoothCharacteristic
                if (characteristic != null) {
                    Log.d(this, "writeValueNoResponseAsync...data: ${ByteArrayExt.toHexString(data)}")
                    val returnValue =
                        bluetoothCore.writeByte(bluetoothPeripheral, characteristic, data)
                    Log.d(this, "writeValueNoResponseAsync...return $returnValue")
                    if (returnValue) {
                        return SabreGattConnectionStatus.Success
                    } else { //Fail to write
                        if (index < 3) {
                            // wait other thread give up
                            kotlinx.coroutines.delay(200)
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that coroutine cancellation propagates instead of
                // being logged and retried like a write error.
                throw e
            } catch (e: Exception) {
                Log.e(this, "writeValueNoResponseAsync......got ex: ${e.stackTraceToString()}")
            }
        }
        return SabreGattConnectionStatus.Error
    }
    
    override fun registerBleConnectionChangedEvent(observer: Any, action: ((DataConnectionState) -> Unit)?) {
        Log.d(this, "registerBleConnectionChangedEvent..............")
        // Passing null keeps the observer key but disables its action.
        onConnectionStateChanged[observer] = action
    }
    
    override fun registerBleDataReceivedEvent(observer: Any, action: ((ByteArray) -> Unit)?) {
        Log.d(this, "registerBleDataRecievedEvent..............")
        onDataReceived[observer] = action
    }
    
    override fun didDeviceDisconnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "didDeviceDisconnect=== ${bluetoothPeripheral.uuid}")
        if (this@BleCentralDataService.bluetoothPeripheral.uuid == bluetoothPeripheral.uuid) {
            // Writes return Error until discovery sets a characteristic again. Sending false on
            // both channels lets a pending wait in startBleService end before its timeout.
            bluetoothCharacteristic = null
            connectionChannel.trySend(false)
            characteristicChannel.trySend(false)
        }

        for ((_, action) in onConnectionStateChanged) {
            action?.invoke(DataConnectionState(bluetoothPeripheral.uuid, false, "disconnect"))
        }
    }
    
    override fun didDiscoverServices(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "Discover services ==== ${bluetoothPeripheral.services.size}...." +
                bluetoothPeripheral.uuid)
        updateBluetoothPeripheral(bluetoothPeripheral)
    }
    
    override fun didDiscoverCharacteristc(value: BluetoothPeripheral) {
        Log.d(this, "====DID DISCOVER CHARACTERISTC === ${value.uuid}")
        val services = value.services
        // map is used here only to iterate. Every matching characteristic overwrites the stored
        // one and signals true, so when several match, the last one wins.
        services.map {
            Log.d(this, "====DID DISCOVER CHARACTERISTC===services === ${it.name}")
            if (it.name?.lowercase()?.compareTo(serviceUUID) == 0) {
                it.characteristics.forEach { c ->
                    if (c.name?.lowercase()?.compareTo(characteristicUUID) == 0) {
                        bluetoothCharacteristic = c
                        characteristicChannel.trySend(true)
                    }
                }
            }
        }
    }
    
    override fun didRssiChange(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "didRSSI Change")
    }
    
    override fun didMtuChange(bluetoothPeripheral: BluetoothPeripheral, mtuValue: Int) {
        Log.d(this, "didMtuChange...: ${bluetoothPeripheral.uuid} + $mtuValue")
    }
    
    /**
     * Each non-null data observer receives the value, whichever characteristic produced it.
     */
    override fun didCharacteristcValueChanged(characteristic: BluetoothCharacteristic, value: ByteArray) {
        Log.d(this, "====didCharacteristcValueChanged............ : ${ByteArrayExt.toHexString(value)}")
        for ((_, action) in onDataReceived) {
            action?.invoke(value)
        }
    }
    
    private fun updateBluetoothPeripheral(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "====updateBluetoothPeripheral............ : $bluetoothPeripheral")
        // Moves the characteristic subscription from the old peripheral uuid to the new one, so
        // this delegate stays registered under the uuid it now holds.
        bluetoothCore.unSubscribeDeviceCharacteristic(this.bluetoothPeripheral.uuid)
        this.bluetoothPeripheral = bluetoothPeripheral
        this.bluetoothCore.subscribeDeviceCharacteristic(bluetoothPeripheral.uuid, this)
    }
}
