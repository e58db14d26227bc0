package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon

import android.bluetooth.BluetoothDevice
import com.beldeto.swdk.desfire.internal.extensions.isNullOrEmpty

class BluetoothPeripheral(
    val bluetoothDevice: BluetoothDevice,
    private var advertiseName: String? = "",
    private var manufacturerSpecificData: ByteArray? = null,
    private var advertiseUuid: String? = null,
    private var txPower: Int? = null
) {

    var deviceServices: List<BluetoothService> = listOf()
    private var rssiValue: Float? = null
    val services get() = deviceServices

    val uuid: String get() = bluetoothDevice.address
    val gapName get() = bluetoothDevice.name
    /**
     * Prefers a non-empty advertised name, then the GAP name, then the MAC address, so it only
     * ends up null if the address is null.
     */
    val name: String?
        get() = advertiseName.takeUnless { it.isNullOrEmpty() } ?: bluetoothDevice.name ?: bluetoothDevice.address
    val rssi get() = rssiValue

    val manufacturerData get() = manufacturerSpecificData
    val txPowerLevel get() = txPower

    val advertiseServiceUUID: String?
        get() = advertiseUuid

    // MTU negotiation is not performed; the requested value is returned as is
    suspend fun requestMtu(value: Int): Int {
        return value
    }

    fun updateRssi(value: Float?) {
        rssiValue = value
    }

    //TODO: Separe in different attributes to avoid one overwrite others... it is not always a change of rssi for example it can be just a new manufacturer data -> sent invalid name to app...
    fun update(value: BluetoothPeripheral) {
        if (!value.advertiseName.isNullOrEmpty()) {
            if (advertiseName != value.advertiseName)
                advertiseName = value.advertiseName
        } else {
            if (!advertiseName.isNullOrEmpty())
                value.advertiseName = advertiseName
        }

        if (value.rssi != null) {
            if (rssiValue != value.rssi)
                rssiValue = value.rssi
        } else {
            if (rssiValue != null)
                value.rssiValue = rssiValue
        }

        if (!value.manufacturerData.isNullOrEmpty()) {
            // ByteArray != compares references, so an equal-content array still replaces the
            // stored one.
            if (manufacturerSpecificData != value.manufacturerData)
                manufacturerSpecificData = value.manufacturerData
        } else{
            if (!manufacturerSpecificData.isNullOrEmpty())
                value.manufacturerSpecificData= manufacturerSpecificData
        }
    }
}
