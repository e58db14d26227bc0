/*
 * Wraps an Android GATT service, named by its UUID string, and builds fresh characteristic
 * wrappers on each read.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon

import android.bluetooth.BluetoothGattService

class BluetoothService(val service: BluetoothGattService) {

    val name: String
        get() = service.uuid.toString()

    val characteristics: List<BluetoothCharacteristic>
        get() = service.characteristics.map { BluetoothCharacteristic(it) }
}
