/*
 * Drives firmware-update traffic over a single BLE characteristic that carries both control-point
 * commands and data packets. updateCharacteristic must run first: it finds that characteristic in
 * the discovered service, stores it in mDfuCharacteristic, subscribes this object to the
 * peripheral and turns on notifications. Until it does, every write returns false or Error without
 * touching the radio. cleanUp undoes the subscription and clears the stored characteristic.
 */
package com.beldeto.swdk.auth.v2.internal.ble.dfu.dataservices

import com.beldeto.swdk.auth.v2.entities.adapter.enums.CharacteristicWriteType
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices.DisconnectionException
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothCharacteristic
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothService
import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.logs.Log

internal class SingleCharacteristicDfuService(
    private val bluetoothServiceCore: BluetoothCore,
    private val bluetoothPeripheral: BluetoothPeripheral
) : DfuBleService(
    bluetoothServiceCore, bluetoothPeripheral
) {
    /**
     * Shared target of all writes here; null means not yet discovered or already cleaned up.
     */
    var mDfuCharacteristic: BluetoothCharacteristic? = null

    override fun cleanUp() {
        Log.d(
            this, "SingleCharacteristicDfuService clean up service ===",
            bluetoothPeripheral.uuid
        )
        // Unsubscribes only if a characteristic was found, since subscription happens only on
        // discovery.
        if (mDfuCharacteristic != null)
            bluetoothServiceCore.unSubscribeDeviceCharacteristic(bluetoothPeripheral.uuid)
        mDfuCharacteristic = null
    }

    override suspend fun writeControlPointCharacteristicAsync(data: ByteArray?): Boolean {
        Log.d(this, "Write Control Point : " + data?.let { ByteArrayExt.toHexString(it) })
        if (data == null) return false
        return try {
            // The missing-characteristic check sits inside the try, but it returns false directly
            // rather than throwing.
            val characteristic = mDfuCharacteristic ?: return false
            writeAsync(characteristic, data, CharacteristicWriteType.WithResponse)
        } catch (e: Exception) {
            Log.e(this, "===write control point exception $e")
            false
        }
    }

    /**
     * Unlike the control-point write, there is no try here, so an exception from writeAsync
     * reaches the caller.
     */
    override suspend fun writePacketCharacteristicWithoutResponseAsync(data: ByteArray?): Boolean {
        Log.d(this, "Write Packet : " + data?.let { ByteArrayExt.toHexString(it) })
        if (data == null) return false
        val characteristic = mDfuCharacteristic ?: return false
        return writeAsync(characteristic, data, CharacteristicWriteType.WithoutResponse)
    }

    override fun updateCharacteristic(bluetoothService: BluetoothService): Boolean {
        // Names are lowercased before comparing, so mixed-case UUIDs match the lowercase
        // constants, and a null name never matches.
        if (bluetoothService.name?.lowercase() == SERVICE) {
            bluetoothService.characteristics.forEach {
                // Every matching characteristic is stored and subscribed in turn, so if several
                // match, the last one wins.
                if (it.name?.lowercase() == CHAR_CONTROL_POINT) {
                    Log.d(this, " Update characteristic == " + it.name)
                    mDfuCharacteristic = it
                    bluetoothServiceCore.subscribeDeviceCharacteristic(bluetoothPeripheral.uuid, this)
                    bluetoothServiceCore.notifyCharacteristic(bluetoothPeripheral, it, true)
                }
            }
        }
        // The field persists between calls, so a later call with an unrelated service still
        // returns true once discovery has succeeded.
        if (mDfuCharacteristic == null) {
            throw DisconnectionException("Discover Characteristic Failed!")
        }
        return true
    }

    override suspend fun writeValueNoResponseAsync(data: ByteArray?): SabreGattConnectionStatus {
        if (data == null) return SabreGattConnectionStatus.Error
        val characteristic = mDfuCharacteristic ?: return SabreGattConnectionStatus.Error
        // Up to four write attempts before reporting an error
        repeat(4) {
            try {
                // A false result and a thrown exception both count as a failed attempt and lead to
                // another try.
                if (bluetoothServiceCore.writeByte(bluetoothPeripheral, characteristic, data)) {
                    return SabreGattConnectionStatus.Success
                }
            } catch (e: Exception) {
                Log.e(this, "write exception : " + e.stackTraceToString())
            }
        }
        return SabreGattConnectionStatus.Error
    }

    companion object {
        const val CHAR_CONTROL_POINT = "7a420003-3285-3812-84f2-4524897cdcba"
        const val SERVICE = "7a420001-3285-3812-84f2-4524897cdcba"
    }
}
