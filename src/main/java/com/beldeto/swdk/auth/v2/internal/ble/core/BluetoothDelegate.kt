/*
 * Receives Bluetooth callbacks from the BlueFalcon layer and passes them on to registered
 * listeners. Discovery events update an in-memory device list and go to one devices delegate.
 * Connect, service, characteristic, MTU, RSSI and disconnect events go first to one global connect
 * delegate and then to a per-device delegate looked up by the peripheral uuid. Characteristic
 * value changes reach only the delegate subscribed for that uuid. A write is confirmed through a
 * per-uuid channel: call resetWriteChanel before writing, then suspend in didWriteChanelReceive
 * until didCharacteristcWrite or didDisconnect sends a result.
 */
package com.beldeto.swdk.auth.v2.internal.ble.core

import android.bluetooth.BluetoothGattDescriptor

import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceCharacteristicDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceConnectDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDevicesDelegate
import com.beldeto.swdk.auth.v2.internal.ble.helper.extension.BleSimpleChannel
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BlueFalconDelegate
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothCharacteristic
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log

class BluetoothDelegate : BlueFalconDelegate {
    // Devices delegate
    private var deviceDelegate: IDevicesDelegate? = null

    // current connected Device delegate
    private var deviceConnectDelegate: IDeviceConnectDelegate? = null
    /**
     * Receives adapter on/off changes forwarded by onStateChanged; it stays null until set, and
     * events before then are dropped.
     */
    private var bluetoothStateListener: IBluetoothState? = null
    /**
     * Holds at most one entry per uuid. didDiscoverDevice maintains it, and didRssiUpdate
     * refreshes it.
     */
    private val devices = mutableListOf<BluetoothPeripheral>()

    // register Characteristic delegate

    private val deviceCharacteristicMap: MutableMap<String, IDeviceCharacteristicDelegate> =
        mutableMapOf<String, IDeviceCharacteristicDelegate>()

    /**
     * Per-uuid connect delegates, one per uuid until unsubscribed. Each gets the same events as
     * deviceConnectDelegate, called right after it.
     */
    private val deviceConnectMap: MutableMap<String, IDeviceConnectDelegate> =
        mutableMapOf<String, IDeviceConnectDelegate>()

    /**
     * One write-result channel per uuid. resetWriteChanel replaces it with a new channel; nothing
     * here ever removes it.
     */
    private val deviceWriteChannelMap: MutableMap<String, BleSimpleChannel> =
        mutableMapOf<String, BleSimpleChannel>()

    fun getDeviceDelegate(): IDevicesDelegate? {
        return deviceDelegate
    }

    fun setDeviceDelegate(deviceDelegate: IDevicesDelegate?) {
        this.deviceDelegate = deviceDelegate
    }

    fun getDeviceConnectDelegate(): IDeviceConnectDelegate? {
        return deviceConnectDelegate
    }

    fun setDeviceConnectDelegate(deviceConnectDelegate: IDeviceConnectDelegate?) {
        this.deviceConnectDelegate = deviceConnectDelegate
    }

    fun setBluetoothStateListener(listener: IBluetoothState) {
        this.bluetoothStateListener = listener
    }

    override fun didDiscoverDevice(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "device discover ==", bluetoothPeripheral.uuid)
        // Matches on uuid only, so the same device seen again is merged rather than listed twice.
        val device: BluetoothPeripheral? = devices.find { it.uuid == bluetoothPeripheral.uuid }
        // An unseen uuid is added. If the name changed and the new name is not "sabre-bl", the
        // stored object is swapped for the new one. If the names match, the stored object is
        // updated in place. Example: stored name "A" and incoming name "sabre-bl" matches no
        // branch, so the stored entry stays unchanged.
        if (device == null) {
            devices.add(bluetoothPeripheral)
        } else if (device.gapName != bluetoothPeripheral.gapName
            && bluetoothPeripheral.gapName != "sabre-bl"
        ) {
            devices.remove(device)
            devices.add(bluetoothPeripheral)
        } else if (device.gapName == bluetoothPeripheral.gapName) {
            device.update(bluetoothPeripheral)
        }
        // Fires on every discovery, repeats included, and passes the incoming object rather than
        // the stored one.
        deviceDelegate?.didDiscoverDevice(
            bluetoothPeripheral
        )
    }

    override fun didConnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "didConnect ===" + bluetoothPeripheral.name + " ===", bluetoothPeripheral.uuid)
        Log.v(
            this,
            "didConnect === deviceConnectDelegate = $deviceConnectDelegate",
            bluetoothPeripheral.uuid
        )
        // The global delegate is notified before the per-uuid one. If both are set for this
        // device, both receive the event.
        deviceConnectDelegate?.didDeviceConnect(bluetoothPeripheral)
        val deviceConnect = deviceConnectMap[bluetoothPeripheral.uuid]
        Log.v(
            this,
            "didConnect === deviceConnect = $deviceConnect",
            bluetoothPeripheral.uuid
        )
        deviceConnect?.didDeviceConnect(bluetoothPeripheral)
    }

    override fun didDiscoverServices(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(
            this,
            "didDiscoverServices====== " + bluetoothPeripheral.name,
            bluetoothPeripheral.uuid
        )
        deviceConnectDelegate?.didDiscoverServices(bluetoothPeripheral)
        val deviceConnect = deviceConnectMap[bluetoothPeripheral.uuid]
        deviceConnect?.didDiscoverServices(bluetoothPeripheral)
    }

    override fun didReadDescriptor(
        bluetoothPeripheral: BluetoothPeripheral,
        bluetoothCharacteristicDescriptor: BluetoothGattDescriptor
    ) {
        Log.v(
            this,
            "DID read descriptor $bluetoothCharacteristicDescriptor",
            bluetoothPeripheral.uuid
        )
    }

    override fun didCharacteristcValueChanged(
        bluetoothPeripheral: BluetoothPeripheral,
        bluetoothCharacteristic: BluetoothCharacteristic
    ) {
        Log.v(
            this,
            "characteristic Byte value Changed " + bluetoothCharacteristic.name + " === " + bluetoothCharacteristic.value?.toHexString(),
            bluetoothPeripheral.uuid
        )
        // A change with a null value is logged but not forwarded, so subscribers always get a
        // non-null array.
        if (bluetoothCharacteristic.value != null) {
            val characteristicDelegate = deviceCharacteristicMap[bluetoothPeripheral.uuid]
            characteristicDelegate?.didCharacteristcValueChanged(
                bluetoothCharacteristic,
                bluetoothCharacteristic.value!!
            )
        }
    }

    override fun didCharacteristcWrite(
        bluetoothPeripheral: BluetoothPeripheral,
        bluetoothCharacteristic: BluetoothCharacteristic,
        status: Boolean
    ) {
        Log.v(
            this,
            "did characteristic Byte write event " + bluetoothCharacteristic.name + " === " + status,
            bluetoothPeripheral.uuid
        )
        val channel = deviceWriteChannelMap[bluetoothPeripheral.uuid]
        // If no channel was created for this uuid by resetWriteChanel, the write status is
        // dropped.
        channel?.trySend(status)
    }

    override fun didDisconnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(
            this,
            "=======DID DISCONNECT ===== " + bluetoothPeripheral.name,
            bluetoothPeripheral.uuid
        )
        deviceConnectDelegate?.didDeviceDisconnect(bluetoothPeripheral)
        val deviceConnect = deviceConnectMap[bluetoothPeripheral.uuid]
        deviceConnect?.didDeviceDisconnect(bluetoothPeripheral)
        val channel = deviceWriteChannelMap[bluetoothPeripheral.uuid]
        // Sends false so a coroutine waiting in didWriteChanelReceive is released with failure
        // instead of waiting for a write callback after the link is gone.
        channel?.trySend(false)
    }

    override fun didDiscoverCharacteristics(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "didDiscoverCharacteristics....", bluetoothPeripheral.uuid)
        deviceConnectDelegate?.didDiscoverCharacteristc(bluetoothPeripheral)
        val deviceConnect = deviceConnectMap[bluetoothPeripheral.uuid]
        deviceConnect?.didDiscoverCharacteristc(bluetoothPeripheral)
    }

    override fun didUpdateMTU(bluetoothPeripheral: BluetoothPeripheral, mtuValue: Int) {
        Log.v(this, "didUpdateMTU.. mtuValue = $mtuValue", bluetoothPeripheral.uuid)
        deviceConnectDelegate?.didMtuChange(bluetoothPeripheral, mtuValue)
        val deviceConnect = deviceConnectMap[bluetoothPeripheral.uuid]
        deviceConnect?.didMtuChange(bluetoothPeripheral, mtuValue)
    }

    override fun didRssiUpdate(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "didRssiUpdate====== " + bluetoothPeripheral.rssi, bluetoothPeripheral.uuid)
        // Updates RSSI on the stored list entry. After didDiscoverDevice swaps entries, that entry
        // may be a different object from the incoming one. Nothing happens for an unlisted uuid.
        devices.find { it.uuid == bluetoothPeripheral.uuid }?.updateRssi(bluetoothPeripheral.rssi)
        deviceConnectDelegate?.didRssiChange(bluetoothPeripheral)
        val deviceConnect = deviceConnectMap[bluetoothPeripheral.uuid]
        deviceConnect?.didRssiChange(bluetoothPeripheral)
    }

    fun subscribeDeviceCharacteristic(
        bleGuid: String,
        deviceCharacteristicDelegate: IDeviceCharacteristicDelegate
    ): Boolean {
        // The first subscriber wins: a second call for the same uuid returns false and keeps the
        // old delegate, so callers must unsubscribe before replacing.
        if (deviceCharacteristicMap.containsKey(bleGuid)) {
            Log.v(
                this,
                "subscribeDeviceCharacteristic====== bleGuid is existed, cannot register new",
                bleGuid
            )
            return false
        } else {
            Log.v(this, "subscribeDeviceCharacteristic====== bleGuid successful", bleGuid)
            deviceCharacteristicMap[bleGuid] = deviceCharacteristicDelegate
            return true
        }
    }

    fun unSubscribeDeviceCharacteristic(bleGuid: String): Boolean {
        // Returns false for an unknown uuid. That lets a caller tell a real removal from a no-op.
        if (deviceCharacteristicMap.containsKey(bleGuid)) {
            deviceCharacteristicMap.remove(bleGuid)
            Log.v(
                this,
                "unSubscribeDeviceCharacteristic====== bleGuid is existed, remove successful",
                bleGuid
            )
            return true
        } else {
            Log.v(this, "unSubscribeDeviceCharacteristic====== bleGuid is not existed", bleGuid)
            return false
        }
    }

    fun subscribeDeviceConnectDelegate(
        bleGuid: String,
        deviceConnectDelegate: IDeviceConnectDelegate
    ): Boolean {
        // Same first-wins rule as characteristic subscriptions. A replacement needs
        // unSubscribeConnectDelegate first.
        if (deviceConnectMap.containsKey(bleGuid)) {
            Log.v(
                this,
                "subscribeDeviceConnectDelegate====== bleGuid is existed, cannot register new",
                bleGuid
            )
            return false
        } else {
            Log.v(this, "subscribeDeviceConnectDelegate====== bleGuid successful", bleGuid)
            deviceConnectMap[bleGuid] = deviceConnectDelegate
            return true
        }
    }

    fun unSubscribeConnectDelegate(bleGuid: String): Boolean {
        // Removing the per-uuid delegate does not affect the global deviceConnectDelegate, which
        // keeps receiving this device's events.
        if (deviceConnectMap.containsKey(bleGuid)) {
            deviceConnectMap.remove(bleGuid)
            Log.v(
                this,
                "unSubscribeConnectDelegate====== bleGuid is existed, remove successful",
                bleGuid
            )
            return true
        } else {
            Log.v(this, "unSubscribeConnectDelegate====== bleGuid is not existed", bleGuid)
            return false
        }
    }

    override fun onStateChanged(enabled: Boolean) {
        Log.d(this, "==== onStateChanged enable = $enabled")
        // Does nothing when no listener was set through setBluetoothStateListener.
        bluetoothStateListener?.onStateChanged(enabled)
    }

    fun resetWriteChanel(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "==== resetWriteChanel", bluetoothPeripheral.uuid)
        // Call this before issuing a write so the write callback finds a channel. Replacing the
        // channel means a result left unread in an earlier channel is never returned by the next
        // didWriteChanelReceive.
        deviceWriteChannelMap[bluetoothPeripheral.uuid] = BleSimpleChannel()
    }

    suspend fun didWriteChanelReceive(bluetoothPeripheral: BluetoothPeripheral): Boolean {
        Log.d(this, "==== didWriteChanelReceive", bluetoothPeripheral.uuid)
        val channel = deviceWriteChannelMap[bluetoothPeripheral.uuid]
        // Without a channel the method returns false at once. With one it suspends until
        // didCharacteristcWrite sends the status or didDisconnect sends false.
        return if (channel != null) {
            Log.d(this, "==== didWriteChanelReceive wait result", bluetoothPeripheral.uuid)
            channel.receive()
        } else {
            Log.d(this, "==== didWriteChanelReceive return false", bluetoothPeripheral.uuid)
            false
        }
    }
}
