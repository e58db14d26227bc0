/*
 * Connects one BLE peripheral to the data-service interface: it registers itself with
 * BluetoothCore, under the peripheral's uuid, for characteristic and connection callbacks. It
 * passes each event on to the observers that registered with it, and it sends outgoing bytes
 * through the core. Construction first removes any delegates already subscribed under that uuid.
 * This class subscribes itself only in startBleService, so calls reach it between start and stop.
 * Observers are kept in two maps keyed by an arbitrary object. Once this peripheral reports a
 * disconnect, writes return Error without calling the core.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices

import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceCharacteristicDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceConnectDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothCharacteristic
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.base.Base
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log

internal class BlePeripheralDataService constructor(
    private val bluetoothCore: BluetoothCore,
    private val bluetoothPeripheral: BluetoothPeripheral
) : Base(), ISabreDataService, IDeviceCharacteristicDelegate {

    // Set once this peripheral reports a disconnect; further writes fail fast
    private var alreadyDisconnected = false

    /**
     * Keyed by observer, so registering the same observer again replaces its callback. A null
     * action keeps the key, but dispatch skips it.
     */
    private val onDataReceived = HashMap<Any, ((ByteArray) -> Unit)?>()
    private val onConnectionStateChanged = HashMap<Any, ((DataConnectionState) -> Unit)?>()

    /**
     * Clearing both subscriptions for this uuid means that, until startBleService runs, callbacks
     * for this peripheral are not routed to any earlier delegate.
     */
    init {
        Log.v(this, "BlePeripheralDataService === int session", bluetoothPeripheral.uuid)
        bluetoothCore.unSubscribeDeviceCharacteristic(bluetoothPeripheral.uuid)
        bluetoothCore.unSubscribeConnectDelegate(bluetoothPeripheral.uuid)
    }

    /**
     * Always returns true; the outcome of the subscriptions is not checked.
     */
    override suspend fun startBleService(): Boolean {
        bluetoothCore.subscribeDeviceCharacteristic(bluetoothPeripheral.uuid, this)
        bluetoothCore.subscribeDeviceConnectDelegate(bluetoothPeripheral.uuid, this)
        return true
    }

    /**
     * Only the core subscriptions are removed. Both observer maps keep their entries, so a later
     * startBleService delivers events to the same observers again.
     */
    override suspend fun stopBleService() {
        Log.v(this, "stopBleService === ", bluetoothPeripheral.uuid)
        bluetoothCore.unSubscribeDeviceCharacteristic(bluetoothPeripheral.uuid)
        bluetoothCore.unSubscribeConnectDelegate(bluetoothPeripheral.uuid)
    }

    /**
     * Returns Error in two cases: when the disconnect flag is already set, or when writeToCentral
     * reports failure. timeoutMs is passed to the core unchanged.
     */
    override suspend fun writeValueNoResponseAsync(
        data: ByteArray,
        timeoutMs: Int
    ): SabreGattConnectionStatus {
        if (alreadyDisconnected) {
            Log.d(
                this,
                "writeValueNoResponseAsync === return error because already disconnected",
                bluetoothPeripheral.uuid
            )
            return SabreGattConnectionStatus.Error
        }
        Log.v(this, "PERIPHERAL ===WRITE CENTRAL DATA  : " + data.toHexString())
        val success = bluetoothCore.writeToCentral(bluetoothPeripheral, data, timeoutMs)
        return if (success) {
            SabreGattConnectionStatus.Success
        } else {
            Log.d(this, "writeValueNoResponseAsync === return error", bluetoothPeripheral.uuid)
            SabreGattConnectionStatus.Error
        }
    }

    /**
     * Nothing here resets alreadyDisconnected. After a disconnect, writes keep returning Error
     * even if a connect is reported later.
     */
    override fun didDeviceConnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "====didDeviceConnect == ", bluetoothPeripheral.uuid)
        onConnectionStateChanged.forEach {
            it.value?.invoke(DataConnectionState(bluetoothPeripheral.uuid, true, "connect"))
        }
    }

    override fun didDeviceDisconnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "====didDeviceDisconnect ==", bluetoothPeripheral.uuid)
        // The flag is set only when the disconnected uuid matches this service's peripheral.
        // Observers are still told about every disconnect the core delivers here.
        if (this.bluetoothPeripheral.uuid == bluetoothPeripheral.uuid) {
            alreadyDisconnected = true
        }
        onConnectionStateChanged.forEach {
            it.value?.invoke(DataConnectionState(bluetoothPeripheral.uuid, false, "disconnect"))
        }
    }

    override fun didDiscoverServices(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "====didDiscoverServices ==", bluetoothPeripheral.uuid)
    }

    override fun didDiscoverCharacteristc(value: BluetoothPeripheral) {
        Log.v(this, "====did Discover Characteristic ==", value.uuid)
    }

    override fun didRssiChange(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "====didRssiChange ==", bluetoothPeripheral.uuid)
    }

    override fun didMtuChange(
        bluetoothPeripheral: BluetoothPeripheral,
        mtuValue: Int
    ) {
        Log.v(this, "didMtuChange...: $mtuValue", bluetoothPeripheral.uuid)
    }

    override fun didCharacteristcValueChanged(
        characteristic: BluetoothCharacteristic,
        value: ByteArray
    ) {
        Log.v(
            this,
            "====BLE CENTRAL BYTE CHANGE : " + value.toHexString() + " === characteristic == " + characteristic.name
        )
        // Every non-null data callback receives the raw bytes, whichever characteristic changed.
        onDataReceived.forEach {
            it.value?.invoke(value)
        }
    }

    override fun registerBleConnectionChangedEvent(
        observer: Any,
        action: ((DataConnectionState) -> Unit)?
    ) {
        Log.v(this, "==== registerBleConnectionChangedEvent == " + bluetoothPeripheral.uuid)
        onConnectionStateChanged[observer] = action
    }

    override fun registerBleDataReceivedEvent(observer: Any, action: ((ByteArray) -> Unit)?) {
        Log.v(this, "==== registerBleDataReceivedEvent == " + bluetoothPeripheral.uuid)
        onDataReceived[observer] = action
    }
}
