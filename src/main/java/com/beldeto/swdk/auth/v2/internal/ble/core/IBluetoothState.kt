/*
 * Callback for Bluetooth adapter on/off changes forwarded by BluetoothDelegate.
 */
package com.beldeto.swdk.auth.v2.internal.ble.core

interface IBluetoothState {
    fun onStateChanged(enabled: Boolean)
}
