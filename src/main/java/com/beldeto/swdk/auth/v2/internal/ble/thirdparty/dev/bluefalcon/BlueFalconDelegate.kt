/*
 * Declares the callbacks that a Bluetooth adapter invokes for scan results, connection changes,
 * service and characteristic discovery, characteristic changes and writes, descriptor reads, MTU
 * and RSSI updates, and radio state. None has a default body, so an implementer must supply every
 * one.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon

import android.bluetooth.BluetoothGattDescriptor

/**
 * Listener of BlueFalconAdapter: scan results, GATT client events and the adapter's on/off state.
 */
interface BlueFalconDelegate {
    fun didDiscoverDevice(bluetoothPeripheral: BluetoothPeripheral)
    fun didConnect(bluetoothPeripheral: BluetoothPeripheral)
    fun didDisconnect(bluetoothPeripheral: BluetoothPeripheral)
    fun didDiscoverServices(bluetoothPeripheral: BluetoothPeripheral)
    fun didDiscoverCharacteristics(bluetoothPeripheral: BluetoothPeripheral)
    fun didCharacteristcValueChanged(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic)
    fun didCharacteristcWrite(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristic: BluetoothCharacteristic, status: Boolean)
    fun didReadDescriptor(bluetoothPeripheral: BluetoothPeripheral, bluetoothCharacteristicDescriptor: BluetoothGattDescriptor)
    fun didUpdateMTU(bluetoothPeripheral: BluetoothPeripheral, mtuValue: Int)
    fun didRssiUpdate(bluetoothPeripheral: BluetoothPeripheral)
    /**
     * Only this callback carries no peripheral, because it reports the adapter's on/off state.
     */
    fun onStateChanged(enabled: Boolean)
}
