/*
 * Wraps an Android GATT characteristic, exposing its UUID string as name and reading value and
 * descriptors from it on every access.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

class BluetoothCharacteristic(val characteristic: BluetoothGattCharacteristic) {

    val name: String
        get() = characteristic.uuid.toString()

    val value: ByteArray?
        get() = characteristic.value

    val descriptors: List<BluetoothGattDescriptor>
        get() = characteristic.descriptors
}
