/*
 * Binds a GATT service with three characteristics matched by name: control point, packet and
 * revision. updateCharacteristic must run first. It fills the three fields, subscribes this object
 * to the core for change callbacks and enables notifications on the control point; cleanUp later
 * undoes this. Writes go to the control point or packet through the base retrying write, or go
 * directly to the control point on the status-returning path. Control-point notifications reach
 * the delegate, and revision notifications go to readVersionChannel.
 */
package com.beldeto.swdk.auth.v2.internal.ble.dfu.dataservices

import com.beldeto.swdk.auth.v2.entities.adapter.enums.CharacteristicWriteType
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices.DisconnectionException
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothCharacteristic
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothService
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log

import kotlinx.coroutines.channels.Channel

class MultiCharacteristicDfuService(
    private val bluetoothServiceCore:BluetoothCore,
    private val bluetoothPeripheral:BluetoothPeripheral
) : DfuBleService(bluetoothServiceCore, bluetoothPeripheral) {

    /**read version channel, notify via notification onCharacteristicChanged*/
    val readVersionChannel = Channel<ByteArray>(Channel.RENDEZVOUS)

    /**
     * These are set by updateCharacteristic and nulled by cleanUp; while they are null, the write
     * methods return false or Error without writing.
     */
    var mCharControlPoint: BluetoothCharacteristic? = null
    var mCharPacket: BluetoothCharacteristic? = null
    var mCharRevision: BluetoothCharacteristic? = null

    override fun cleanUp() {
        Log.d(this@MultiCharacteristicDfuService, "MultiCharacteristicDfuService clean up service ===", bluetoothPeripheral.uuid)
        // Removes the core subscription that updateCharacteristic registered for this peripheral's
        // uuid.
        bluetoothServiceCore.unSubscribeDeviceCharacteristic(bluetoothPeripheral.uuid)
        mCharControlPoint = null
        mCharRevision = null
        mCharPacket = null
    }

    override suspend fun writeControlPointCharacteristicAsync(data: ByteArray?): Boolean {
        Log.d(this@MultiCharacteristicDfuService, "W Control Point ${data?.toHexString()}")

        // Null data or an unresolved control point returns false; a write that still throws after
        // the retry surfaces as an exception rather than false.
        return if ((data != null) && (mCharControlPoint != null)) {
            mCharControlPoint?.let { writeAsync(it, data, CharacteristicWriteType.WithResponse) } ?: false
        } else {
            false
        }
    }

    override suspend fun writePacketCharacteristicWithoutResponseAsync(data: ByteArray?): Boolean {
        Log.d(this@MultiCharacteristicDfuService, "W Packet ${data?.toHexString()}")

        return if ((data != null) && (mCharPacket != null)) {
            mCharPacket?.let { writeAsync(it, data, CharacteristicWriteType.WithoutResponse) } ?: false
        } else {
            false
        }
    }

    /**
     * Writes once without writeAsync, so there is no retry and no connection check, and exceptions
     * from the core propagate unwrapped.
     */
    override suspend fun writeValueNoResponseAsync(data: ByteArray?): SabreGattConnectionStatus {
        Log.d(this@MultiCharacteristicDfuService, "W ${data?.toHexString()}")
        if (data == null || mCharControlPoint == null) {
            return SabreGattConnectionStatus.Error
        }
        val result = bluetoothServiceCore.writeByte(
            bluetoothPeripheral,
            mCharControlPoint!!,
            data,
            CharacteristicWriteType.WithoutResponse.ordinal
        )
        return if (result) {
            SabreGattConnectionStatus.Success
        } else {
            SabreGattConnectionStatus.Error
        }
    }

    override fun updateCharacteristic(bluetoothService: BluetoothService): Boolean {
        // Clearing first prevents a service that lacks a characteristic from keeping one found by
        // an earlier call.
        mCharControlPoint = null
        mCharPacket = null
        mCharRevision = null

        bluetoothService.characteristics.forEach { characteristic ->
            when (characteristic.name.uppercase()) {
                CHAR_CONTROL_POINT -> {
                    mCharControlPoint = characteristic
                    // Only the control point gets a subscription and notifications; the packet and
                    // revision characteristics are just stored.
                    bluetoothServiceCore.subscribeDeviceCharacteristic(bluetoothPeripheral.uuid, this)
                    bluetoothServiceCore.notifyCharacteristic(
                        bluetoothPeripheral,
                        characteristic,
                        true
                    )
                }
                CHAR_PACKET -> mCharPacket = characteristic
                CHAR_REVISION -> mCharRevision = characteristic
            }
        }

        // All three characteristics must be found. A missing one throws, so this method never
        // returns false.
        if ((mCharControlPoint == null) || (mCharPacket == null) || (mCharRevision == null)) {
            throw DisconnectionException("Start service failed")
        }

        return true
    }

    override fun didCharacteristcValueChanged(characteristic: BluetoothCharacteristic, value: ByteArray) {
        // Values from any other characteristic are ignored, so the delegate sees only
        // control-point data.
        when (characteristic.name.uppercase()) {
            CHAR_REVISION -> readVersionChannel.trySend(value)
            CHAR_CONTROL_POINT -> super.didCharacteristcValueChanged(characteristic, value)
        }
    }

    companion object {
        const val TIME_OUT = 3000L

        const val SERVICE = "00001530-1212-EFDE-1523-785FEABCD123"
        const val CHAR_CONTROL_POINT = "00001531-1212-EFDE-1523-785FEABCD123"
        const val CHAR_PACKET = "00001532-1212-EFDE-1523-785FEABCD123"
        const val CHAR_REVISION = "00001534-1212-EFDE-1523-785FEABCD123"
    }
}
