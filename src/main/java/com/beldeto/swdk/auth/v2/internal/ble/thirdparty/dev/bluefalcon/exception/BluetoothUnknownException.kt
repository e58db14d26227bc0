/*
 * Exception for a Bluetooth failure that fits no other category.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.exception

class BluetoothUnknownException(message: String = "Unknown error happened"): Exception(message)
