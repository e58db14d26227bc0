/*
 * Single callback that hands a discovered BluetoothPeripheral to the implementer.
 */
package com.beldeto.swdk.auth.v2.internal.ble.adapter

import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral

interface IDevicesDelegate {
    fun didDiscoverDevice(peripheral: BluetoothPeripheral)
}
