/*
 * Exception for Bluetooth operations attempted while the service resets.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.exception

class BluetoothResettingException(message: String = "Bluetooth service is currently resetting"): Exception(message)
