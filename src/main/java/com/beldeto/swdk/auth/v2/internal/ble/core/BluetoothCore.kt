package com.beldeto.swdk.auth.v2.internal.ble.core

import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.entities.BleConfig
import com.beldeto.swdk.auth.v2.entities.adapter.enums.CharacteristicWriteType
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceCharacteristicDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceConnectDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDevicesDelegate
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BlueFalconAdapter
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothCharacteristic
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Handle all bluetooth low engery behavior.
 * It also acts as a facade hides implementation behind a nice public api
 */
class BluetoothCore constructor(val blueFalconAdapter: BlueFalconAdapter) : AuthV2Base() {
    /**
     * Created once in init and never cleared, so the null-safe calls below always reach it in
     * practice.
     */
    private var bluetoothDelegate: BluetoothDelegate? = null;

    init {
        Log.v(this, "init bluetooth core")
        this.bluetoothDelegate = BluetoothDelegate()
        // Registers the delegate with the adapter so its callbacks feed the listeners and
        // subscriptions set through this class.
        blueFalconAdapter.delegates.add(bluetoothDelegate!!)
    }

    /**
     * Set devices delegate from outside
     *
     * @param devicesDelegate devices delegate from outside
     */
    fun setDevicesDelegate(devicesDelegate: IDevicesDelegate?) {
        bluetoothDelegate?.setDeviceDelegate(devicesDelegate)
    }

    /**
     * Set bluetooth state listener
     *
     * @param listener
     */
    fun setBluetoothStateListener(listener: IBluetoothState) {
        Log.v(this, "=== setBluetoothStateListener ===")
        bluetoothDelegate?.setBluetoothStateListener(listener)
    }

    /**
     *  Set device connect delegate
     * @param deviceConnectDelegate DeviceConnectDelegate
     */
    fun setDeviceConnectDelegate(deviceConnectDelegate: IDeviceConnectDelegate?) {
        Log.v(this, "=== BLUETOOTH CORE SET DEVICE CONNTECT DELEGATE ===")
        bluetoothDelegate?.setDeviceConnectDelegate(deviceConnectDelegate)
    }

    /**
     * Subscribe device characteristic change(read, write)
     * @param bleGuid Device generated bleGuid
     * @param deviceCharacteristicDelegate DeviceCharacteristicDelegate
     * @return
     */
    fun subscribeDeviceCharacteristic(bleGuid: String, deviceCharacteristicDelegate: IDeviceCharacteristicDelegate): Boolean? {
        // Returns null only if the delegate is absent; otherwise whatever the delegate reports.
        return bluetoothDelegate?.subscribeDeviceCharacteristic(bleGuid, deviceCharacteristicDelegate)
    }

    /**
     * Un-subscribe device characteristic delegate
     * @param bleGuid Device generated bleGuid
     * @return
     */
    fun unSubscribeDeviceCharacteristic(bleGuid: String): Boolean? {
        return bluetoothDelegate?.unSubscribeDeviceCharacteristic(bleGuid)
    }

    fun unSubscribeDevicePeripheral(bleGuid: String): Boolean? {
        return blueFalconAdapter.unSubscribeDevicePeripheral(bleGuid)
    }

    /**
     * Subscribe device connect/disconnect event
     * @param bleGuid Device generated bleGuid
     * @param deviceConnectDelegate DeviceConnectDelegate
     * @return
     */
    fun subscribeDeviceConnectDelegate(bleGuid: String, deviceConnectDelegate: IDeviceConnectDelegate): Boolean? {
        return bluetoothDelegate?.subscribeDeviceConnectDelegate(bleGuid, deviceConnectDelegate)
    }

    /**
     * Un-Subscribe device connect/disconnect event
     * @param bleGuid Device generated bleGuid
     * @return
     */
    fun unSubscribeConnectDelegate(bleGuid: String): Boolean? {
        return bluetoothDelegate?.unSubscribeConnectDelegate(bleGuid)
    }


    /**
     * Scan device nearby
     */
    fun performScan() {
        blueFalconAdapter.scan()
    }

    /**
     * Start adversting
     * @param config BleConfig
     * @return
     */
    suspend fun startAdvertising(config: BleConfig): Boolean {
        return blueFalconAdapter.startAdvertising(config)
    }

    /**
     * Set Maximum Bluetooth connections from outside
     * @param bleMaxConnection Int
     */
    fun setBleMaxConnection(bleMaxConnection: Int) {
        blueFalconAdapter.setMaxConnection(bleMaxConnection)
    }

    /**
     * Stop advertising
     * @return
     */
    suspend fun stopAdvertising(): Boolean {
        blueFalconAdapter.stopAdvertising()
        // Success is read from the adapter's advertising flag after the stop call, not from a
        // return value.
        return !blueFalconAdapter.isAdvertising
    }

    /**
     * Write data to central
     * @param bluetoothPeripheral BluetoothPeripheral
     * @param data ByteArray
     * @return
     */
    suspend fun writeToCentral(bluetoothPeripheral: BluetoothPeripheral, data: ByteArray, timeoutInMiliSeconds: Int = 1000): Boolean {
        Log.v(this, "===writeToCentral...........data = ${data.toHexString()}")
        // A false result is logged with the peripheral uuid and passed back unchanged; nothing is
        // retried.
        val written = blueFalconAdapter.notifyDataToCentral(bluetoothPeripheral, data, timeoutInMiliSeconds)
        if (!written) {
            Log.d(this, "===WRITE DATA TO CENTRAL ${data.toHexString()}===failure", bluetoothPeripheral.uuid)
        }
        return written
    }

    /**
     * Stop scan
     */
    fun stopScan() {
        Log.d(this, "stopScan() - scanning status: ${blueFalconAdapter.isScanning}")
        // Skips the stop call when the adapter already reports no scan running.
        if (blueFalconAdapter.isScanning) {
            blueFalconAdapter.stopScanning()
            // Clears the flag here as well, so isScanning reads false as soon as this returns.
            blueFalconAdapter.isScanning = false
        }
    }

    /**
     * Connect to a ble device
     * @param bluetoothPeripheral BluetoothPeripheral
     */
    fun connect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "connect.......", bluetoothPeripheral.uuid)
        // Always asks for the GATT services to be refreshed on connect.
        blueFalconAdapter.connect(bluetoothPeripheral)
    }

    /**
     * Disconnect from a ble device
     * @param bluetoothPeripheral BluetoothPeripheral
     */
    fun disconnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "disconnect.......", bluetoothPeripheral.uuid)
        blueFalconAdapter.disconnect(bluetoothPeripheral)
    }

    /**
     * Read characteristic of a certain device
     * @param bluetoothPeripheral BluetoothPeripheral
     * @param bluetoothCharacteristic BluetoothCharacteristic
     */
    fun readCharacteristic(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic) {
        blueFalconAdapter.readCharacteristic(bluetoothPeripheral, bluetoothCharacteristic)
        // Each descriptor read is issued after the characteristic read, in the characteristic's
        // descriptor order.
        for (descriptor in bluetoothCharacteristic.descriptors) {
            blueFalconAdapter.readDescriptor(bluetoothPeripheral, bluetoothCharacteristic, descriptor)
        }
    }

    /**
     * Notify characteristic of a certain device
     * @param bluetoothPeripheral BluetoothPeripheral
     * @param bluetoothCharacteristic BluetoothCharacteristic
     */
    fun notifyCharacteristic(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, notify: Boolean) {
        Log.v(this, "=== NOTIFY CHARACTERISTICT == $notify")
        blueFalconAdapter.notifyCharacteristic(bluetoothPeripheral, bluetoothCharacteristic, notify)
    }

    /**
     * Write characteristic string to a certain device
     * @param bluetoothPeripheral BluetoothPeripheral
     * @param bluetoothCharacteristic BluetoothCharacteristic
     */
    fun writeCharacteristic(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, value: String, writeType: Int? = null) {
        blueFalconAdapter.writeCharacteristic(bluetoothPeripheral, bluetoothCharacteristic, value, writeType)
    }

    /**
     * Write characteristic bytes to a certain device
     * @param bluetoothPeripheral BluetoothPeripheral
     * @param bluetoothCharacteristic BluetoothCharacteristic
     */
    suspend fun writeByte(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, value: ByteArray, writeType: Int? = null): Boolean {
        Log.v(this, "BLUE FALCON WRITE BYTE === ${value.toHexString()}, writeType = $writeType")
        // Clears the previous write result for this peripheral first, so the wait below cannot
        // pick up an earlier write's completion.
        bluetoothDelegate?.resetWriteChanel(bluetoothPeripheral)
        val result = blueFalconAdapter.writeCharacteristic(
                bluetoothPeripheral,
                bluetoothCharacteristic,
                value,
                writeType
        )
        Log.v(this, "BLUE FALCON WRITE BYTE === the result $result")
        if (result) {
            // writeType is compared with the enum's ordinal, so a null writeType takes the branch
            // without a response wait.
            if (writeType == CharacteristicWriteType.WithResponse.ordinal) {
                // Waits up to 3000 ms for the write callback; no callback in time gives false.
                return withTimeoutOrNull(3000) {
                    // The !! throws NullPointerException if the delegate is null.
                    bluetoothDelegate?.didWriteChanelReceive(bluetoothPeripheral)!!
                } ?: false
            } else {
                // For writes without a response, the result comes from the adapter's stored status
                // instead of a callback.
                return blueFalconAdapter.getWriteCharacteristicStatus(bluetoothPeripheral)
            }
        } else {
            // When the write could not be issued, no status check or wait is done.
            return false
        }
    }

    /**
     * Check whether bluetooth adapter is on or not
     *
     * @return
     */
    fun isBluetoothOn(): Boolean {
        return blueFalconAdapter.isBluetoothOn()
    }

    /**
     * Check whether a ble device is support for advertising
     * @return
     */
    fun isSupportLeashing(): Boolean {
        return blueFalconAdapter.isSupportAdvertising()
    }

    /**
     * Delay in milliseconds, chosen per platform by the adapter.
     */
    val lfDelayInMiliSecs: Long
        get() {
            return blueFalconAdapter.lfDelayBaseOnPlatform()
        }
}
