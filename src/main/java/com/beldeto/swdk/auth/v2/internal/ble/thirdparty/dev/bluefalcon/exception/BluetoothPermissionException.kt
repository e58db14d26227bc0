/*
 * Exception for Bluetooth operations that lack the needed permission.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.exception

class BluetoothPermissionException(message: String = "Permission required for bluetooth"): Exception(message)
