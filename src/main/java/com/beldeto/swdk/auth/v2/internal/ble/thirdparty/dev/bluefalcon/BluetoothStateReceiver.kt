/*
 * Turns Bluetooth adapter on/off broadcasts into a Boolean callback. register installs the
 * receiver for ACTION_STATE_CHANGED and stores the listener, and unregister removes the receiver.
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class BluetoothStateReceiver {

	private lateinit var listener: (Boolean) -> Unit

	private val bleStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent) {
			val action = intent.action
			if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
				// Only STATE_OFF and STATE_ON reach the listener, as false and true. Transitional
				// states and the ERROR default are ignored.
				val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
				when (state) {
					BluetoothAdapter.STATE_OFF -> {
						listener.invoke(false)
					}
					BluetoothAdapter.STATE_ON -> {
						listener.invoke(true)
					}
				}
			}
		}
	}

	fun register(context: Context, status: (Boolean) -> Unit) {
		val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
		context.registerReceiver(bleStateReceiver, filter)

		listener = status
	}

	fun unregister(context: Context) {
		// This must follow a register call on the same context, because Android throws
		// IllegalArgumentException for a receiver that is not registered.
		context.unregisterReceiver(bleStateReceiver)
	}
}
