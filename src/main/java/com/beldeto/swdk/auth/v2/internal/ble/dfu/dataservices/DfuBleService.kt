/*
 * Provides a retrying characteristic write and passes incoming characteristic notifications to an
 * optional delegate. Subclasses handle characteristic discovery, cleanup and the concrete write
 * operations. Subclasses call updateCharacteristic first to resolve their characteristics, then
 * write through writeAsync; change callbacks arrive through the delegate interface this class
 * implements.
 */
package com.beldeto.swdk.auth.v2.internal.ble.dfu.dataservices

import com.beldeto.swdk.auth.v2.entities.adapter.enums.CharacteristicWriteType
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDataServiceDelegate
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceCharacteristicDelegate
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothCharacteristic
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothService
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log

import kotlinx.coroutines.delay

/**
 * Upper bound of the retry loop; because of the retry rule below, at most two writes are actually
 * tried.
 */
private const val WRITE_TIMES = 4
private const val WRITE_DELAY_NEXT_TIME_MS = 50L

@Suppress("TooGenericExceptionCaught", "unused")
abstract class DfuBleService(
    private val bluetoothServiceCore: BluetoothCore,
    private val bluetoothPeripheral: BluetoothPeripheral
) : IDeviceCharacteristicDelegate {

    /**
     * Receives every value passed to the base didCharacteristcValueChanged; while null, those
     * values are dropped.
     */
    var delegate: IDataServiceDelegate? = null

    /**
     * write data to characteristic
     * @param characteristic BluetoothCharacteristic
     * @param data ByteArray
     * @param writeType [CharacteristicWriteType]
     * @return Boolean
     */
    suspend fun writeAsync(
        characteristic: BluetoothCharacteristic,
        data: ByteArray,
        writeType: CharacteristicWriteType
    ): Boolean {
        Log.d(this@DfuBleService, "write Async() ${data.toHexString()}")
        var result = false
        try {
            // Example: attempt 0 throws, the coroutine waits 50 ms and attempt 1 runs; if attempt
            // 1 also throws, the exception leaves the loop, so attempts 2 and 3 never run.
            for (i in 0 until WRITE_TIMES) {
                if (!isConnected(bluetoothPeripheral)) {
                    throw Exception("Lost connection when write")
                }
                try {
                    Log.d(this@DfuBleService, "write Async() $i")
                    // The enum's ordinal is passed as the write type, so the declaration order of
                    // CharacteristicWriteType must match what the core expects.
                    result = bluetoothServiceCore.writeByte(
                        bluetoothPeripheral,
                        characteristic,
                        data,
                        writeType.ordinal
                    )
                    // The core's Boolean is returned unchanged, so a write reporting false is not
                    // retried; only a thrown exception leads to a second attempt.
                    return result
                } catch (e: Exception) {
                    Log.d(this@DfuBleService, "writeAsync() $i ex= $e")
                    // only the first attempt is retried
                    if (i < 1) {
                        delay(WRITE_DELAY_NEXT_TIME_MS)
                    } else {
                        throw e
                    }
                } finally {
                    Log.d(this@DfuBleService, "writeAsync() $i final $result")
                }
            }
        } catch (e: Exception) {
            Log.e(this@DfuBleService, "writeAsync exception $e")
            // Every failure, including a lost connection, is replaced by this generic exception,
            // so callers see the original type and message only in the log.
            throw Exception("write async exception")
        }
        return result
    }

    /**
     * Forwards the raw value without checking which characteristic sent it; subclasses override
     * this to filter.
     */
    override fun didCharacteristcValueChanged(characteristic: BluetoothCharacteristic, value: ByteArray) {
        delegate?.didDataReceived(value)
    }

    /**
     * Disable notifications from all characteristics
     * Release the resources
     */
    abstract fun cleanUp()

    fun isConnected(bluetoothPeripheral: BluetoothPeripheral): Boolean {
        return true
    }

    /**
     * Find the device's Service Characteristics and set notification
     *
     * @param bluetoothService BluetoothService
     * @return Boolean
     * @throws DisconnectionException
     */
    abstract fun updateCharacteristic(
        bluetoothService: BluetoothService
    ): Boolean

    abstract suspend fun writeControlPointCharacteristicAsync(data: ByteArray?): Boolean

    abstract suspend fun writePacketCharacteristicWithoutResponseAsync(data: ByteArray?): Boolean

    abstract suspend fun writeValueNoResponseAsync(data: ByteArray?): SabreGattConnectionStatus
}
