/*
 * Exception for operations attempted while Bluetooth is switched off.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.exception

class BluetoothNotEnabledException(message: String = "Bluetooth is not enabled"): Exception(message)
