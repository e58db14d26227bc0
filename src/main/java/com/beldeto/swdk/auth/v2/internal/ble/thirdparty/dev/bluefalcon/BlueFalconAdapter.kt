/*
 * Wraps the Android Bluetooth LE stack so the same object can act as a central (scan, connect,
 * read, write, subscribe) and as a peripheral (advertise and run a one-characteristic GATT
 * server), and reports every outcome to the registered delegates. As a central, scan results go
 * through BluetoothScanCallBack, and connections are tracked by GattClientCallback, which keeps
 * one BluetoothGatt per device address and turns platform callbacks into delegate calls. As a
 * peripheral, startAdvertising stores the config, starts advertising, opens the server and may
 * restart advertising on a timer, and gattServerCallback admits centrals that enable
 * notifications, up to maxConnection. Writes to a remote characteristic are paired with a
 * BleSimpleChannel per address: writeCharacteristic registers it, onCharacteristicWrite or a
 * disconnect completes it, and getWriteCharacteristicStatus suspends on it. Most GATT calls that
 * start work are posted to the main looper.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothProfile.GATT
import android.bluetooth.BluetoothProfile.GATT_SERVER
import android.bluetooth.BluetoothProfile.STATE_CONNECTED
import android.bluetooth.BluetoothProfile.STATE_CONNECTING
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.ParcelUuid
import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.entities.BleConfig
import com.beldeto.swdk.auth.v2.internal.ble.entites.consts.BleConst
import com.beldeto.swdk.auth.v2.internal.ble.helper.extension.BleSimpleChannel
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.exception.BluetoothPermissionException
import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.extensions.StringExt
import com.beldeto.swdk.utils.logs.Log
import com.beldeto.swdk.utils.permission.base.PermissionHelper
import com.beldeto.swdk.utils.timer.Timer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * Both UUID sources shape scanning only: serviceUUID, when set, fills the first scan filter, and
 * each entry of serviceUUIDsForNonSabre adds another filter; every entry must parse with
 * UUID.fromString or scan throws.
 */
class BlueFalconAdapter(
    private val context: Application, private val serviceUUID: String?, private val serviceUUIDsForNonSabre: List<String>?
) : BlueFalconAdapterCommon(), IAuthV2Base {
    private val TAG = "BlueFalcon"
    /**
     * Every callback in this class iterates this set, so a delegate receives events only while it
     * is a member; it is a plain mutable set shared between Bluetooth binder callbacks and
     * callers.
     */
    val delegates: MutableSet<BlueFalconDelegate> = mutableSetOf()

    /**
     * Set by scan and cleared by stopScanning; nothing here reads it, and it is not changed when
     * onScanFailed reports an error.
     */
    var isScanning: Boolean = false

    /**
     * Milliseconds between advertising restarts, taken from the config; zero or less means
     * advertising is started once and never cycled.
     */
    private var advertisingInterval = 0L
    /**
     * Set only from advertiseCallback, so it turns true asynchronously after startAdvertising
     * returns, and false on a start failure or in stopAdvertising.
     */
    var isAdvertising = false
    /**
     * Advertising TX power level from the config, passed straight to
     * AdvertiseSettings.setTxPowerLevel.
     */
    private var txPower = 0
    private val mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val mBluetoothScanCallBack: BluetoothScanCallBack = BluetoothScanCallBack()
    private val mGattClientCallback: GattClientCallback = GattClientCallback()

    // Advertising state regarding connection
    private var maxConnection: Int = BleConst.DEFAULT_BLE_LEASHING_MAX_CONNECTIONS
    /**
     * Drives onAdvertisingTimerIntervalEvent when advertisingInterval is positive, and is stopped
     * by stopAdvertising.
     */
    private val timer = Timer()
    /**
     * Fixed manufacturer payload decoded from the config's hex string; while it stays null or
     * empty, each advertising start sends freshly random bytes instead.
     */
    private var appIdData: ByteArray? = null

    /**
     * Assigned in startAdvertising; startAdvertisingService and createGattService read it, so
     * neither may run before a config has been applied.
     */
    private lateinit var mAdvertisingUUID: UUID

    // This is set if advertiseSapLocalName in config is available
    private var sapLocalName = ""

    /**
     * Registered in init and never unregistered in this class, so it lives as long as the adapter.
     */
    private val bleReciever = BluetoothStateReceiver()

    /**
     * Used to move connectGatt, close, disconnect, discoverServices and readRemoteRssi onto the
     * main thread, whichever binder thread the triggering callback arrived on.
     */
    private val mainHandler = Handler(context.mainLooper)

    // Pending write result channel per device address
    private val deviceWriteChannelMap = mutableMapOf<String, BleSimpleChannel>()

    /**
     * The receiver's callback value is passed unchanged to each delegate's onStateChanged.
     */
    init {
        // Register the bluetooth receiver
        bleReciever.register(context) { bonded ->
            delegates.forEach {
                it.onStateChanged(bonded)
            }
        }
    }

    // region BLE Server state

    companion object {
        val CHARACTERISTIC_UUID: String get() = ""
        val DESCRIPTOR_UUID: String get() = ""
    }

    /**
     * Null until startServer succeeds; stopServer closes it but leaves the reference in place, and
     * the next startServer overwrites it.
     */
    private var mBluetoothGattServer: BluetoothGattServer? = null

    /**
     * Server-side callbacks: a central counts as connected only after it writes the
     * enable-notification value to a descriptor, and only such centrals may write the
     * characteristic.
     */
    private val gattServerCallback = object : BluetoothGattServerCallback() {
        // Holds ids from parseDeviceId, not raw addresses, so every lookup must go through the
        // same conversion; its size is what onDescriptorWriteRequest compares against
        // maxConnection.
        private val deviceSet = mutableSetOf<String>()

        // The argument goes through parseDeviceId, so it must be a colon-separated hex address;
        // the result is true only if that device had been admitted.
        fun unSubscribePeripheral(deviceAddress: String): Boolean? {
            return deviceSet.remove(parseDeviceId(deviceAddress))
        }

        private fun disconnectDevice(device: BluetoothDevice) {
            val deviceId = parseDeviceId(device.address)
            deviceSet.remove(deviceId)
        }

        private fun connectDevice(device: BluetoothDevice) {
            val deviceId = parseDeviceId(device.address)
            deviceSet.add(deviceId)
        }

        // A null device is never admitted, which makes onCharacteristicWriteRequest reject writes
        // that carry no device.
        private fun hasDevice(device: BluetoothDevice?): Boolean {
            device ?: return false
            val deviceId = parseDeviceId(device.address)
            return deviceSet.contains(deviceId)
        }

        // Only disconnection is handled: the device leaves deviceSet, freeing a slot under
        // maxConnection, and delegates get didDisconnect. A new link does nothing here, because
        // admission waits for the descriptor write.
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            Log.v(this, "onConnectionStateChange: ${device}, newState = $newState")
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                disconnectDevice(device)
                Log.v(this, "BluetoothDevice DISCONNECTED: ${device}")
                delegates.forEach {
                    it.didDisconnect(BluetoothPeripheral(device))
                }
            }
        }

        // Matches the standard client characteristic configuration value with the notify bit set
        // (bit 0 of the first byte), which a central writes to subscribe.
        private val ENABLE_NOTIFICATION_VALUE: ByteArray = byteArrayOf(0x01, 0x00)

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray
        ) {
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
            Log.v(this, "onDescriptorWriteRequest...for device = ${device.address}.....begin......responseNeeded = $responseNeeded,... offset = $offset,...value = $value")

            // A central that is not admitted yet is turned away once deviceSet is full, with no
            // GATT response: it is sent an empty notification instead. For example, with
            // maxConnection 2 and two ids already stored, a third device's subscription stops
            // here, while an admitted device writing again passes.
            if (!hasDevice(device) && deviceSet.size >= maxConnection) {
                Log.v(this, "onDescriptorWriteRequest reach max device: ${device.address}, maxConnection = $maxConnection")
                mBleNotifierCharacteristic?.value = byteArrayOf()
                mBluetoothGattServer?.notifyCharacteristicChanged(device, mBleNotifierCharacteristic, false)
                return
            }

            if (responseNeeded) {
                Log.v(this, "onDescriptorWriteRequest for: ${device}, forward data device")
                // The response echoes the written value at the same offset; if the stack refuses
                // to send it, the device is not admitted.
                if (mBluetoothGattServer?.sendResponse(device, requestId, GATT_SUCCESS, offset, value) != true) {
                    return
                }
            }

            // The request is accepted only when at least two bytes exist from the offset on. For
            // value [0x01, 0x00] at offset 0, 2 >= 0 + 2 holds, the copy equals
            // ENABLE_NOTIFICATION_VALUE, and the device is stored and reported. Writing [0x00,
            // 0x00] leaves deviceSet unchanged, so unsubscribing this way does not free a slot.
            if (value.size >= offset + ENABLE_NOTIFICATION_VALUE.size) {
                val notifyValue = value.copyInto(ByteArray(ENABLE_NOTIFICATION_VALUE.size), 0, offset, ENABLE_NOTIFICATION_VALUE.size)
                if (ByteArrayExt.isEquals(ENABLE_NOTIFICATION_VALUE, notifyValue)) {
                    connectDevice(device)
                    Log.v(this, "onDescriptorWriteRequest notify connected")
                    delegates.forEach {
                        it.didConnect(BluetoothPeripheral(device))
                    }
                }
            }
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice?,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?
        ) {
            Log.v(this, "onCharacteristicWriteRequest..for ${device?.uuids}........begin.....responseNeeded = $responseNeeded")

            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
            // Only centrals admitted by the notification handshake may write; any other device
            // gets an empty notification on the written characteristic and no GATT response.
            if (!hasDevice(device)) {
                Log.v(this, "onCharacteristicWriteRequest device not existed in list: $device,  " + deviceSet.size)
                characteristic?.value = byteArrayOf()
                mBluetoothGattServer?.notifyCharacteristicChanged(device, characteristic, false)
                return
            }

            if (responseNeeded) {
                Log.v(this, "onCharacteristicWriteRequest for: ${device}, " + " response for sensor")
                if (mBluetoothGattServer?.sendResponse(device, requestId, GATT_SUCCESS, offset, value) != true) {
                    return
                }
            }

            Log.v(this, "onCharacteristicWriteRequest for: ${device}, forward data to delegate " + delegates.size)
            // The incoming bytes are stored on the shared characteristic object before each
            // delegate call, so every delegate reads the same value through
            // BluetoothCharacteristic.
            delegates.forEach {
                characteristic?.value = value
                it.didCharacteristcValueChanged(BluetoothPeripheral(device!!), BluetoothCharacteristic(characteristic!!))
            }
        }
    }

    /**
     * Its results are the only place isAdvertising changes besides stopAdvertising, and the same
     * instance must be passed to stopAdvertising to stop this advertising set.
     */
    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            Log.i(this, "LE Advertise Started.")
            isAdvertising = true
        }

        override fun onStartFailure(errorCode: Int) {
            Log.v(TAG, "LE Advertise Failed: $errorCode")
            isAdvertising = false
        }
    }

    // endregion

    // region BLE Client state

    fun connect(bluetoothPeripheral: BluetoothPeripheral, autoConnect: Boolean = false, forceBleTransport: Boolean = false) {
        // The peripheral's device is looked up again by address through the adapter, and the
        // client GATT connection is made on the main thread. If a BluetoothGatt already exists for
        // that address, a pending connection makes the call return, and an established one only
        // replays the connect callbacks. In every other case a new connectGatt is issued, and
        // addGatt closes and replaces any earlier handle.
        Log.v(this, "connect to..." + bluetoothPeripheral.bluetoothDevice.address)
        Log.v(this, "check gatt before connect=== size = ${mGattClientCallback.gatts.size}")

        // Look up the native device again by its address
        val nativeDevice = try {
            // getRemoteDevice throws for a malformed address, which is caught here so connect just
            // logs and returns.
            mBluetoothManager.adapter.getRemoteDevice(bluetoothPeripheral.bluetoothDevice.address)
        } catch (e: Exception) {
            Log.v(this, "cannot find device..." + bluetoothPeripheral.bluetoothDevice.address + "" + e.message)
            null
        }

        if (nativeDevice == null) {
            Log.v(this, "cannot connect to..." + bluetoothPeripheral.bluetoothDevice.address + ", can't find the device")
            return
        }

        Log.v(this, "found native device..." + nativeDevice.address + ", now check and connect")
        val fetchGatt = mGattClientCallback.gattForDevice(nativeDevice)
        if (fetchGatt != null) {
            Log.v(this, "check gatt before connect=== ${nativeDevice.address}" + " is existed")
            val state = mBluetoothManager.getConnectionState(nativeDevice, GATT)
            // The state is read from BluetoothManager for the GATT profile, not from the cached
            // handle, so a stale handle for a disconnected device falls through to a fresh
            // connectGatt.
            if (state == STATE_CONNECTING) {
                Log.v(this, "device=== ${bluetoothPeripheral.bluetoothDevice.address}" + " is connecting")
                return
            } else if (state == STATE_CONNECTED) {
                Log.v(this, "device=== ${nativeDevice.address}" + " is connected, just retrigger")
                mGattClientCallback.triggerConnect(fetchGatt)
                return
            }
        }

        mainHandler.post {
            Log.v(this, "device=== ${nativeDevice.address}" + " now connect on main thread")
            // LE transport is forced only when asked and on API 23 or later, where the transport
            // overload exists; otherwise the platform picks the transport.
            if (forceBleTransport && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val gatt = nativeDevice.connectGatt(context, autoConnect, mGattClientCallback, BluetoothDevice.TRANSPORT_LE)
                mGattClientCallback.addGatt(gatt)
            } else {
                val gatt = nativeDevice.connectGatt(context, autoConnect, mGattClientCallback)
                mGattClientCallback.addGatt(gatt)
            }
        }
    }

    /**
     * Closes the client handle for this peripheral, reports didDisconnect and fails any pending
     * write, all through GattClientCallback.disConnect.
     */
    fun disconnect(bluetoothPeripheral: BluetoothPeripheral) {
        Log.v(this, "disconnect......", bluetoothPeripheral.uuid)
        mGattClientCallback.disConnect(bluetoothPeripheral)
    }

    fun stopScanning() {
        Log.d(this, "stopScanning()")
        isScanning = false

        // The same callback instance used by startScan must be passed here for the platform to
        // match and stop that scan.
        mBluetoothManager.adapter?.bluetoothLeScanner?.stopScan(mBluetoothScanCallBack)

        Log.d(this, "stopScanning() - BT Scan stopped")
    }

    fun scan() {
        Log.d(this, "start scan()")

        // Scanning requires coarse location; without it this throws BluetoothPermissionException
        // before any state changes.
        val isAccessApproximateLocationAllowed = allowAccessApproximateLocation()
        if (!isAccessApproximateLocationAllowed) {
            throw BluetoothPermissionException()
        }

        isScanning = true
        // Create filters to scan for only BLE devices that advertise our service UUID
        val builder = ScanFilter.Builder()

        // serviceUUID may be null
        serviceUUID?.apply {
            // setServiceUuid is given the parsed service UUID only when one is present; when
            // serviceUUID is null the first filter carries no service UUID.
            builder.setServiceUuid(ParcelUuid(UUID.fromString(this)))
        }
        val filter = builder.build()

        // Add all the filters to this
        val filters: MutableList<ScanFilter> = mutableListOf(filter)
        if (!serviceUUIDsForNonSabre.isNullOrEmpty()) {
            // Each extra UUID gets its own filter, so with serviceUUID set and two extra entries
            // three filters reach startScan.
            for (i in serviceUUIDsForNonSabre.indices) {
                val nonSabreBuilder = ScanFilter.Builder()
                nonSabreBuilder.setServiceUuid(ParcelUuid(UUID.fromString(serviceUUIDsForNonSabre[i])))
                val nonSabreFilter = nonSabreBuilder.build()
                filters.add(nonSabreFilter)
            }
        }
        // Low-power mode is used, so results arrive more slowly than in balanced or low-latency
        // modes.
        val settings = ScanSettings.Builder().setScanMode(SCAN_MODE_LOW_POWER).build()
        // With no adapter or no LE scanner, startScan is skipped silently, yet isScanning has
        // already been set true.
        val scanner = mBluetoothManager.adapter?.bluetoothLeScanner

        // Check results/advertisements with given filters
        scanner?.startScan(filters, settings, mBluetoothScanCallBack)
        Log.d(this, "scan() - BT Scan started")
    }

    // endregion

    // region BLE Client Callback

    //Bluetooth Scan Callback
    @Suppress("unused")
    inner class BluetoothScanCallBack : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            addScanResult(result)
        }

        /**
         * Batched results, which appear when the scanner reports with a delay, follow the same
         * path as single results.
         */
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            results?.forEach { result ->
                addScanResult(result)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.v(this, "Failed to scan with code $errorCode")
        }

        /**
         * Turns a scan result into a BluetoothPeripheral carrying the advertised name, the first
         * manufacturer data entry, the first service UUID and the TX power, and reports it with
         * the measured RSSI.
         */
        private fun addScanResult(result: ScanResult?) {
            result?.let {
                Log.v(this, "advertisement : ${result.scanRecord?.serviceUuids?.size} === ${result.scanRecord?.serviceUuids?.get(0)}")

                val record = it.scanRecord
                val deviceName = record?.deviceName
                // runCatching makes a record without manufacturer data yield null rather than
                // fail.
                val manufactureData = runCatching { record?.manufacturerSpecificData?.valueAt(0) }.getOrNull()
                val serviceUUID: String? = record?.serviceUuids?.getOrNull(0)?.toString()
                val txPower: Int? = record?.txPowerLevel
                val device = result.device ?: return
                // Each delegate gets its own BluetoothPeripheral instance, so RSSI set on one
                // never leaks to another.
                delegates.forEach {
                    val blfPeripheral = BluetoothPeripheral(device, deviceName, manufactureData, serviceUUID, txPower)
                    blfPeripheral.updateRssi(result.rssi.toFloat())
                    it.didDiscoverDevice(blfPeripheral)
                }
            }
        }
    }

    // GATT Client Callback
    @Suppress("unused", "UNREACHABLE_CODE")
    inner class GattClientCallback : BluetoothGattCallback() {
        /**
         * At most one handle per device address is kept, because addGatt replaces by address;
         * copy-on-write lets binder callbacks and callers iterate it while entries change.
         */
        val gatts = CopyOnWriteArrayList<BluetoothGatt>()

        /**
         * Adding the handle already stored is a no-op; a different handle for the same address
         * first closes the old one through removeGatt. Connect, a connected state change and
         * service discovery all call this, so the newest handle wins.
         */
        fun addGatt(gatt: BluetoothGatt) {
            val fetchExistedGatt = gatts.firstOrNull { it.device.address == gatt.device.address }
            if (fetchExistedGatt != null) {
                if (fetchExistedGatt == gatt) {
                    // They are the same gatt, just ignore and return
                    return
                }

                removeGatt(fetchExistedGatt)
            }

            // by here, we can add new gatt
            gatts.add(gatt)
        }

        /**
         * Looks the handle up by address, not by identity, so any handle for the same device is
         * closed. The list entry is removed at once, while close runs later on the main thread.
         */
        private fun removeGatt(gatt: BluetoothGatt) {
            val fetchedGatt = gatts.firstOrNull { it.device.address == gatt.device.address }
            if (fetchedGatt != null) {
                Log.v(this, "close=== gatt: ==device: ${gatt.device.address}")
                mainHandler.post {
                    fetchedGatt.close()
                }
                gatts.remove(fetchedGatt)
            }
        }

        @SuppressLint("MissingPermission")
        fun gattForDevice(bluetoothDevice: BluetoothDevice): BluetoothGatt? {
            // Lookup by MAC address; returns null when the device was never connected or has
            // already been removed.
            return gatts.firstOrNull { return@firstOrNull it.device.address == bluetoothDevice.address }
        }

        /**
         * Repeats the delegate sequence of a fresh connection, didConnect then service and
         * characteristic discovery, using the services already cached on the handle, so a caller
         * reconnecting to a linked device still gets the sequence without a new connectGatt.
         */
        @SuppressLint("MissingPermission")
        fun triggerConnect(gatt: BluetoothGatt) {
            val device = gatt.device
            val peripheral = BluetoothPeripheral(device)
            peripheral.deviceServices = gatt.services.map { BluetoothService(it) }
            delegates.forEach {
                it.didConnect(peripheral)
                it.didDiscoverServices(peripheral)
                it.didDiscoverCharacteristics(peripheral)
            }
        }

        /**
         * Every delegate is told didDisconnect even when no handle exists for the device, and a
         * waiting getWriteCharacteristicStatus is released with false.
         */
        @SuppressLint("MissingPermission")
        fun disConnect(bluetoothPeripheral: BluetoothPeripheral) {
            val gatt = gattForDevice(bluetoothPeripheral.bluetoothDevice)

            gatt?.let {
                // disconnect and close run together on the main thread, while the handle leaves
                // the list right away, so a connect that follows does not find it.
                mainHandler.post {
                    it.disconnect()
                    it.close()
                }
                gatts.remove(it)
            }

            delegates.forEach {
                it.didDisconnect(bluetoothPeripheral)
            }

            // A waiting write is failed with false; trySend does not suspend, so this never blocks
            // the caller.
            val sendChanel = deviceWriteChannelMap[bluetoothPeripheral.bluetoothDevice.address]
            if (sendChanel != null) {
                sendChanel.trySend(false)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            Log.v(this, "onConnectionStateChange=== gatt: ${gatt} ==device: ${gatt?.device} ==status: ${status} ===newState: ${newState}")
            super.onConnectionStateChange(gatt, status, newState)
            Log.v(this, "onConnectionStateChange=== $status === $newState")
            // Both branches below act on the handle from this callback, so a null handle ends
            // here.
            gatt ?: return
            val device = gatt.device
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // The handle that reports the connection is re-registered, so it becomes the
                    // one that later reads and writes use even if an older handle existed.
                    addGatt(gatt)
                    // The RSSI read and service discovery are posted to the main thread; their
                    // results come back later through onReadRemoteRssi and onServicesDiscovered.
                    mainHandler.post {
                        gatt.readRemoteRssi()
                        gatt.discoverServices()
                    }

                    delegates.forEach {
                        it.didConnect(BluetoothPeripheral(gatt.device))
                    }
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    // A write that will now never complete is failed first, so
                    // getWriteCharacteristicStatus returns false instead of waiting forever.
                    val sendChnl = deviceWriteChannelMap[device.address]

                    if (sendChnl != null) {
                        sendChnl.trySend(false)
                    }

                    removeGatt(gatt)
                    delegates.forEach {
                        it.didDisconnect(BluetoothPeripheral(gatt.device))
                    }
                }

                else -> {
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            Log.v(this, "onServicesDiscovered")
            // A failed discovery is ignored: delegates get nothing, and the handle is not
            // re-registered.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return
            }

            gatt?.let {
                addGatt(it)
            }

            val device = gatt?.device ?: return
            gatt.let {
                val services = it.services
                Log.v(this, "onServicesDiscovered -> ${services.joinToString(", ") { it.uuid.toString() }}")
                // A new BluetoothPeripheral carries the discovered services, and
                // didDiscoverCharacteristics follows at once because characteristics come with the
                // services.
                val peripheral = BluetoothPeripheral(device)
                peripheral.deviceServices = services.map { ser -> BluetoothService(ser) }
                delegates.forEach {
                    it.didDiscoverServices(peripheral)
                    it.didDiscoverCharacteristics(peripheral)
                }
            }

        }

        @SuppressLint("MissingPermission")
        override fun onServiceChanged(gatt: BluetoothGatt) {
            Log.v(this, "onServiceChanged.....")
            super.onServiceChanged(gatt)
            // A change to the remote service table triggers a new discovery, which reaches
            // delegates through onServicesDiscovered.
            mainHandler.post {
                gatt.discoverServices()
            }
        }

        /**
         * Delivers the MTU the link actually settled on, which may differ from the size passed to
         * changeMTU; failed negotiations are not reported.
         */
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            Log.v("" + mtu, "status:" + status)
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return
            }
            gatt?.device?.let { device ->
                delegates.forEach {
                    it.didUpdateMTU(BluetoothPeripheral(device), mtu)
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
            Log.v("onReadRemoteRssi", rssi.toString())
            gatt?.device?.let { device ->
                val blfPeripheral = BluetoothPeripheral(device)
                blfPeripheral.updateRssi(rssi.toFloat())
                delegates.forEach {
                    it.didRssiUpdate(blfPeripheral)
                }
            }
        }

        // region - Handle Characteristic Value Read/Change

        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            handleCharacteristicValueChange(gatt, characteristic)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            handleCharacteristicValueChange(gatt, characteristic)
        }

        /**
         * The write result first completes the device's pending channel, with true only for
         * GATT_SUCCESS, and delegates are told afterwards, so a caller suspended in
         * getWriteCharacteristicStatus is released before the delegate callbacks run.
         */
        @SuppressLint("MissingPermission")
        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            Log.v(this, "onCharacteristicWrite........device: ${gatt?.device?.address}, status = $status")
            super.onCharacteristicWrite(gatt, characteristic, status)
            gatt?.device?.let { device ->
                val existChanel = deviceWriteChannelMap[device.address]
                if (existChanel != null) {
                    Log.v(this, "onCharacteristicWrite........device: ${gatt?.device?.address ?: null}, update chanel")
                    existChanel.trySend(status == BluetoothGatt.GATT_SUCCESS)
                }
            }

            Log.v(this, "onCharacteristicWrite.........")
            characteristic?.let {
                val blfCharacteristic = BluetoothCharacteristic(characteristic)
                gatt?.device?.let { device ->
                    delegates.forEach {
                        it.didCharacteristcWrite(BluetoothPeripheral(device), blfCharacteristic, status == BluetoothGatt.GATT_SUCCESS)
                    }
                }
            }
        }

        // endregion

        override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            Log.v(this, "onDescriptorRead.... " + descriptor)
            descriptor?.let {
                gatt?.device?.let { device ->
                    Log.v("onDescriptorRead", "value " + it.value)
                    delegates.forEach {
                        it.didReadDescriptor(BluetoothPeripheral(device), descriptor)
                    }
                }
            }
        }

        /**
         * Reads and notifications share this path, so delegates cannot tell them apart, and a
         * read's status is not checked.
         */
        private fun handleCharacteristicValueChange(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            characteristic ?: return
            val blfCharacteristic = BluetoothCharacteristic(characteristic)
            gatt?.device?.let { device ->
                delegates.forEach {
                    it.didCharacteristcValueChanged(BluetoothPeripheral(device), blfCharacteristic)
                }
            }
        }
    }

    // endregion

    // region Advertising state

    /**
     * Begin Advertising with the service UUID specific in the local configuration
     * @param config Configuration to use with advertising
     */
    suspend fun startAdvertising(config: BleConfig): Boolean {
        if (isAdvertising) {
            Log.v(this, "=== Leashing advertising already started ===")
            return true
        }

        Log.v(this, "=== BLUE FALCON ANDROID START ADVERTISING ===")

        maxConnection = config.maxConnection
        mAdvertisingUUID = UUID.fromString(config.advertisingUUID)
        txPower = config.power

        advertisingInterval = config.advertisingInterval

        sapLocalName = config.advertiseSapLocalName

        // An empty generator string keeps the previous appIdData, which stays null until one is
        // given, and leads to random payloads.
        if (config.appIdDataGenerator.isNotEmpty()) {
            appIdData = StringExt.hexStringToByteArray(config.appIdDataGenerator)
        }

        // Advertising starts before the server exists, and both read mAdvertisingUUID, which was
        // set above.
        startAdvertisingService()
        startServer()

        if (advertisingInterval > 0) {
            // Start the timer interval
            timer.start(advertisingInterval, coroutineContext) {
                onAdvertisingTimerIntervalEvent()
            }
        }

        return true
    }

    /**
     * Restarts only while advertising is active; once a start fails or stopAdvertising runs, ticks
     * do nothing.
     */
    private fun onAdvertisingTimerIntervalEvent() {
        // stop and start advertising again with the interval
        if (isAdvertising) {
            val bluetoothLeAdvertiser = mBluetoothManager.adapter.bluetoothLeAdvertiser
            bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
            startAdvertisingService()
        }
    }

    /**
     * Builds and starts one connectable, low-latency advertising set with no timeout. The
     * manufacturer data goes in the advertising packet, and the service UUID and, when a local
     * name is configured, the device name go in the scan response.
     */
    private fun startAdvertisingService() {
        // Set local name
        if (sapLocalName.isNotEmpty()) {
            // Renaming the adapter changes the device name for the whole system, and that name is
            // what setIncludeDeviceName puts in the scan response.
            mBluetoothManager.adapter.name = sapLocalName
        }

        val bluetoothLeAdvertiser = mBluetoothManager.adapter.bluetoothLeAdvertiser
        bluetoothLeAdvertiser ?: return

        val settings = AdvertiseSettings.Builder().setAdvertiseMode(ADVERTISE_MODE_LOW_LATENCY).setConnectable(true).setTimeout(0)
            .setTxPowerLevel(txPower).build()

        // Without configured app id bytes, a new 7-byte random value with its first byte forced to
        // 0x01 is made on each call, so every timer restart advertises different bytes.
        val appID = appIdData?.takeIf { it.isNotEmpty() } ?: Random.nextBytes(size = 7).also {
            it[0] = 0x01
        }

        val data = AdvertiseData.Builder().addManufacturerData(0x034e, appID).build()

        // The TX power level is left out of the scan response.
        val scanResponse = AdvertiseData.Builder().setIncludeDeviceName(sapLocalName.isNotEmpty()).setIncludeTxPowerLevel(false)
            .addServiceUuid(ParcelUuid(mAdvertisingUUID)).build()

        bluetoothLeAdvertiser.startAdvertising(settings, data, scanResponse, advertiseCallback)
    }

    /**
     * Changes the admission limit of the running server; centrals already admitted are kept even
     * when the count now exceeds it.
     */
    fun setMaxConnection(max: Int) {
        this.maxConnection = max
    }

    private var mBleNotifierCharacteristic: BluetoothGattCharacteristic? = null

    // Wrap byte array to avoid verbose code
    private fun byteArrayOfInts(vararg ints: Int): ByteArray {
        return ByteArray(ints.size) { pos -> ints[pos].toByte() }
    }

    /**
     * isAdvertising is cleared before the timer stops, so a tick already running will not restart
     * advertising; the server is closed and its connections cancelled before advertising stops.
     */
    suspend fun stopAdvertising() {
        isAdvertising = false
        timer.stop()

        //Close the ble gatt server
        stopServer()

        mBluetoothManager.adapter.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
    }

    /**
     * Sends data as a notification on the server characteristic to one central. The return value
     * is the platform's acceptance of the notification, false when the server or the
     * characteristic does not exist. blePeripheralAvailableForSending works as a busy flag: a
     * caller that finds it cleared waits through waitForPeripheral, and the flag is cleared during
     * the send and set again in finally, even on early return or exception.
     */
    suspend fun notifyDataToCentral(bluetoothPeripheral: BluetoothPeripheral, data: ByteArray, timeoutInMiliSeconds: Int): Boolean {
        try {

            if (!blePeripheralAvailableForSending) {
                waitForPeripheral(timeoutInMiliSeconds)
            }

            blePeripheralAvailableForSending = false

            Log.v(this, "notifyDataToCentral, device uuid = ${bluetoothPeripheral.uuid}")

            // The shared characteristic's value is replaced here, so concurrent sends to different
            // centrals rely on the busy flag to keep their data apart.
            mBleNotifierCharacteristic?.value = data
            mBluetoothGattServer?.let { gattServer ->
                mBleNotifierCharacteristic?.let { notifier ->
                    Log.v(this, "notifyDataToCentral, device uuid = ${bluetoothPeripheral.uuid}, bluetoothDevice = ${bluetoothPeripheral.bluetoothDevice}, notify to device")
                    return gattServer.notifyCharacteristicChanged(bluetoothPeripheral.bluetoothDevice, notifier, false)
                }
            }

            return Log.v(this, "notifyDataToCentral, device uuid = ${bluetoothPeripheral.uuid}, cannot completed").let { false }
        } finally {
            blePeripheralAvailableForSending = true
        }
    }

    // endregion

    // region Generic Attribute Profile (GATT) management

    private fun startServer() {
        Log.v(TAG, "startServer..........")
        // Any previous server is torn down first, so calling this again replaces the server
        // instead of opening a second one.
        stopServer()

        Log.v(TAG, "startServer..........now starting")
        // The service is added only when openGattServer returns a server; otherwise
        // mBluetoothGattServer stays null and server-side sends return false.
        mBluetoothGattServer = mBluetoothManager.openGattServer(context, gattServerCallback)?.apply {
            addService(createGattService())
        }

        // Log if the gatt server could not be created
        mBluetoothGattServer ?: Log.v(TAG, "Unable to create GATT server")
    }

    /**
     * Builds the primary service advertised by this device, with one characteristic that centrals
     * can read, write with or without response, and subscribe to. Its single descriptor starts at
     * [0x00, 0x00], with notifications off. The characteristic is also stored in
     * mBleNotifierCharacteristic for later notifications.
     */
    private fun createGattService(): BluetoothGattService {
        val service = BluetoothGattService(mAdvertisingUUID, SERVICE_TYPE_PRIMARY)

        mBleNotifierCharacteristic = BluetoothGattCharacteristic(
            UUID.fromString(CHARACTERISTIC_UUID), PROPERTY_READ or PROPERTY_NOTIFY or PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE, PERMISSION_READ or PERMISSION_WRITE
        )

        val descriptor = BluetoothGattDescriptor(
            UUID.fromString(DESCRIPTOR_UUID), BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
        ).apply {
            value = byteArrayOf(0x00, 0x00)
        }

        mBleNotifierCharacteristic?.addDescriptor(descriptor)

        service.addCharacteristic(mBleNotifierCharacteristic)

        return service
    }

    /**
     * Cancels the connection of every central the platform reports as linked to the GATT server,
     * then removes the services and closes the server. deviceSet is not cleared here, so ids
     * admitted before stay counted until their disconnect callbacks arrive.
     */
    private fun stopServer() {
        Log.v(TAG, "stopServer..........")
        val connectedDevices = mBluetoothManager.getConnectedDevices(GATT_SERVER)
        if (connectedDevices.isNullOrEmpty().not()) {
            connectedDevices.forEach {
                Log.v(TAG, "stopServer..........cancel connection")
                mBluetoothGattServer?.cancelConnection(it)
            }
        }
        Log.v(TAG, "stopServer..........clear service")
        mBluetoothGattServer?.clearServices()
        Log.v(TAG, "stopServer..........close")
        mBluetoothGattServer?.close()
        Log.v(TAG, "stopServer..........completed")
    }

    /**
     * Finds characteristics by UUID across all discovered services of the handle. The result may
     * hold several entries, when the same UUID appears in more than one service, or none, before
     * discovery or when the UUID is absent.
     */
    private fun fetchCharacteristic(
        bluetoothCharacteristic: BluetoothCharacteristic, gatt: BluetoothGatt
    ): List<BluetoothCharacteristic> {
        return gatt.services.map { service ->
            service.characteristics.filter { it.uuid == bluetoothCharacteristic.characteristic.uuid }.map { BluetoothCharacteristic(it) }
        }.flatten()
    }

    /**
     * Issues a read for every matching characteristic; values arrive through onCharacteristicRead,
     * and nothing happens without a handle for the device.
     */
    @SuppressLint("MissingPermission")
    fun readCharacteristic(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic) {
        mGattClientCallback.gattForDevice(bluetoothPeripheral.bluetoothDevice)?.run {
            fetchCharacteristic(bluetoothCharacteristic, this).forEach { characteristic ->
                readCharacteristic(characteristic.characteristic)
            }
        }
    }

    /**
     * For each matching characteristic, local notification routing is switched and then the given
     * value is written to every one of its descriptors, not only the client configuration
     * descriptor. The remote side changes only when those descriptor writes succeed.
     */
    @SuppressLint("MissingPermission")
    private fun setCharacteristicNotification(
        bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, enable: Boolean, descriptorValue: ByteArray
    ) {
        mGattClientCallback.gattForDevice(bluetoothPeripheral.bluetoothDevice)?.run {
            fetchCharacteristic(bluetoothCharacteristic, this).forEach { characteristic ->
                setCharacteristicNotification(characteristic.characteristic, enable)

                characteristic.characteristic.descriptors.forEach { descriptor ->
                    descriptor.value = descriptorValue
                    writeDescriptor(descriptor)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun notifyCharacteristic(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, notify: Boolean) {
        val descriptorValue = when (notify) {
            true -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            false -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }

        setCharacteristicNotification(bluetoothPeripheral, bluetoothCharacteristic, notify, descriptorValue)
    }

    @SuppressLint("MissingPermission")
    fun indicateCharacteristic(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, indicate: Boolean) {
        val descriptorValue = when (indicate) {
            true -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            // Disabling uses the disable-notification value, which is [0x00, 0x00] and so clears
            // the indication bit too.
            false -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }

        setCharacteristicNotification(bluetoothPeripheral, bluetoothCharacteristic, indicate, descriptorValue)
    }

    @SuppressLint("MissingPermission")
    fun notifyAndIndicateCharacteristic(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, enable: Boolean) {
        val descriptorValue = when (enable) {
            // [0x03, 0x00] sets both the notify bit (0x01) and the indicate bit (0x02) of the
            // client configuration descriptor.
            true -> byteArrayOf(0x03, 0x00)
            false -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }

        setCharacteristicNotification(bluetoothPeripheral, bluetoothCharacteristic, enable, descriptorValue)
    }

    /**
     * String variant: the value is set through the platform's string setter, a write is issued for
     * every match, and the write type changes only when one is given. No write channel is
     * registered, so getWriteCharacteristicStatus cannot wait on these writes.
     */
    @SuppressLint("MissingPermission")
    fun writeCharacteristic(
        bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, value: String, writeType: Int?
    ) {
        mGattClientCallback.gattForDevice(bluetoothPeripheral.bluetoothDevice)?.run {
            fetchCharacteristic(bluetoothCharacteristic, this).forEach { characteristic ->
                writeType?.let { characteristic.characteristic.writeType = it }
                characteristic.characteristic.setValue(value)
                writeCharacteristic(characteristic.characteristic)
            }
        }
    }

    /**
     * Starts a write and registers a per-address channel that onCharacteristicWrite, or a
     * disconnect, completes later. It returns true only if at least one matching characteristic
     * was written and every write was accepted by the platform; the caller then awaits the remote
     * result through getWriteCharacteristicStatus.
     */
    @SuppressLint("MissingPermission")
    fun writeCharacteristic(
        bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, value: ByteArray, writeType: Int?
    ): Boolean {
        Log.v(this, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "===" + bluetoothCharacteristic.characteristic.instanceId)

        val existChannel = deviceWriteChannelMap[bluetoothPeripheral.bluetoothDevice.address]
        if (existChannel != null) {
            // A channel that still reports isReceive() other than true counts as an earlier write
            // in progress, so this call is refused; otherwise the old channel is dropped and
            // replaced.
            if (existChannel.isReceive() != true) {
                Log.v(
                    this, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "=== return because it is writing other"
                )
                return false
            } else {
                Log.v(this, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "=== remove old")
                deviceWriteChannelMap.remove(bluetoothPeripheral.bluetoothDevice.address)
            }
        }

        var sendResult: Boolean? = null
        mGattClientCallback.gattForDevice(bluetoothPeripheral.bluetoothDevice)?.run {
            val writeChannel = BleSimpleChannel()
            Log.v(this@BlueFalconAdapter, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "=== found gatt")
            var hasWait = false
            fetchCharacteristic(bluetoothCharacteristic, this).forEach { characteristic ->
                Log.v(this@BlueFalconAdapter, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "=== now sending")
                // Only 1 selects a write with response; null and every other value choose
                // WRITE_TYPE_NO_RESPONSE.
                characteristic.characteristic.writeType = when (writeType) {
                    1 -> WRITE_TYPE_DEFAULT
                    else -> WRITE_TYPE_NO_RESPONSE
                }
                characteristic.characteristic.setValue(value)

                // The channel is registered once, just before the first write, so a fast
                // completion callback finds it in the map.
                if (hasWait == false) {
                    hasWait = true
                    deviceWriteChannelMap[bluetoothPeripheral.bluetoothDevice.address] = writeChannel
                }

                writeCharacteristic(characteristic.characteristic).also {
                    Log.v(this@BlueFalconAdapter, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "=== sending with ret = $it")
                }.also {
                    // One refused write makes the result false, and a later success cannot restore
                    // it because true is set only while the result is null. For two matches where
                    // the first write is accepted and the second refused, the result is false.
                    if (it == false) {
                        sendResult = false
                        return@also
                    }

                    if (sendResult == null) {
                        sendResult = true
                    }
                }
            }

            // With no match, the result stays null and no channel was registered; after a refused
            // write, the registered channel is removed so the next write is not blocked.
            if (sendResult != true && hasWait) {
                Log.v(this@BlueFalconAdapter, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "=== remove write chanel map because write fail")
                deviceWriteChannelMap.remove(bluetoothPeripheral.bluetoothDevice.address)
            }
        } ?: return (Log.v(
            this, "write with===address==" + bluetoothPeripheral.bluetoothDevice.address + "===failure because cannot find gatt"
        ).let {
            false
        })

        // Without a handle for the device, the elvis branch above returns false and no channel is
        // created.
        return sendResult == true
    }

    @SuppressLint("MissingPermission")
    fun readDescriptor(
        bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, bluetoothCharacteristicDescriptor: BluetoothGattDescriptor
    ) {
        // The descriptor is used as given and must belong to this device's handle;
        // bluetoothCharacteristic plays no part in the read.
        mGattClientCallback.gattForDevice(bluetoothPeripheral.bluetoothDevice)?.run {
            readDescriptor(bluetoothCharacteristicDescriptor)
        }
        Log.v("readDescriptor", "-> " + bluetoothCharacteristicDescriptor.uuid)
    }

    /**
     * Returns mtuSize when the platform accepts the request and 0 otherwise, including when no
     * handle exists. For example, requesting 247 returns 247 on acceptance, while the size
     * actually agreed comes later through didUpdateMTU.
     */
    @SuppressLint("MissingPermission")
    suspend fun changeMTU(bluetoothPeripheral: BluetoothPeripheral, mtuSize: Int): Int {
        return mGattClientCallback.gattForDevice(bluetoothPeripheral.bluetoothDevice)?.requestMtu(mtuSize)?.let {
            if (it) mtuSize else 0
        } ?: 0
    }

    /**
     * Suspends until the channel registered by the last accepted writeCharacteristic(ByteArray)
     * call gets a result: true for GATT_SUCCESS, false for a failed write or a disconnect. Returns
     * false at once when no channel exists. The channel stays in the map after receive, and the
     * next write replaces it.
     */
    suspend fun getWriteCharacteristicStatus(bluetoothPeripheral: BluetoothPeripheral): Boolean {
        Log.v(this, "getWriteCharacteristicStatus===address==" + bluetoothPeripheral.bluetoothDevice.address)
        val writeChannel = deviceWriteChannelMap[bluetoothPeripheral.bluetoothDevice.address]
        if (writeChannel == null) {
            Log.v(this, "getWriteCharacteristicStatus===address==" + bluetoothPeripheral.bluetoothDevice.address + " return false")
            return false
        }

        Log.v(
            this, "getWriteCharacteristicStatus===address==" + bluetoothPeripheral.bluetoothDevice.address + " wait result, is empty: ${writeChannel.isReceive()}"
        )
        var isWritable = writeChannel.receive()
        Log.v(
            this, "getWriteCharacteristicStatus===address==" + bluetoothPeripheral.bluetoothDevice.address + " after wait result: $isWritable"
        )

        Log.v(
            this, "getWriteCharacteristicStatus===address==" + bluetoothPeripheral.bluetoothDevice.address + " return with $isWritable"
        )
        return isWritable
    }

    // endregion

    fun isBluetoothOn(): Boolean {
        return mBluetoothManager.adapter.isEnabled
    }

    /**
     * Turns a colon-separated MAC into the id kept in deviceSet: a 16-byte buffer whose last six
     * bytes hold the address. For "AA:BB:CC:DD:EE:FF" the six decoded bytes fill positions 10 to
     * 15 behind ten zero bytes, and the buffer is then hex-encoded.
     */
    private fun parseDeviceId(address: String): String {
        val mac = ByteArray(16)
        val macWithoutColon = address.replace(":", "")
        val macByte = StringExt.hexStringToByteArray(macWithoutColon)
        Log.v(this, "parseDeviceId, address = $macWithoutColon === byte size = ${macByte.size}")
        // Start from 10.
        macByte.copyInto(mac, 10)
        return ByteArrayExt.toHexString(mac)
    }

    /**
     * True only when ACCESS_COARSE_LOCATION is in no list of missing permissions, meaning it has
     * been granted.
     */
    private fun allowAccessApproximateLocation(): Boolean {
        return PermissionHelper.permissionsNotGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION).isEmpty()
    }

    fun unSubscribeDevicePeripheral(uuid: String): Boolean? {
        return gattServerCallback.unSubscribePeripheral(uuid)
    }

    /**
     * False below API 21, when there is no adapter, when Bluetooth is off, or when the adapter
     * offers no LE advertiser.
     */
    fun isSupportAdvertising(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val bluetoothAdapter = mBluetoothManager.adapter ?: return false
            if (bluetoothAdapter.isEnabled.not()) return false
            return bluetoothAdapter.bluetoothLeAdvertiser != null
        }
        return false
    }

    fun lfDelayBaseOnPlatform(): Long {
        return 0
    }
}
