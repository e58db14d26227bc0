/*
 * Exception for devices that have no Bluetooth support at all.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.exception

class BluetoothUnsupportedException(message: String = "Bluetooth is not supported on this device"): Exception(message)
