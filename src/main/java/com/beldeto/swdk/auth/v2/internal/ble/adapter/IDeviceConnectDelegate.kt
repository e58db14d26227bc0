/*
 * Callback contract for per-peripheral Bluetooth events: connect and disconnect, service and
 * characteristic discovery, RSSI change, and MTU change with its integer value; ISabreDataService
 * extends it.
 */
package com.beldeto.swdk.auth.v2.internal.ble.adapter

import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral

interface IDeviceConnectDelegate {
    fun didDeviceDisconnect(peripheral: BluetoothPeripheral)
    fun didDeviceConnect(peripheral: BluetoothPeripheral)
    fun didDiscoverCharacteristc(value: BluetoothPeripheral)
    fun didDiscoverServices(peripheral: BluetoothPeripheral)
    fun didRssiChange(peripheral: BluetoothPeripheral)
    fun didMtuChange(peripheral: BluetoothPeripheral, mtuValue: Int)
}
