/*
 * Extends the common Bluetooth contract with scanning: start and stop, a suspending LF start, and
 * callbacks for BluetoothPeripheralV2 results and Boolean Bluetooth state.
 */
package com.beldeto.swdk.auth.v2.contracts.ble

import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.BluetoothPeripheralV2
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor

interface IScanningService : ICommonService {

    fun getScanningStatus(): Boolean

    fun performScanning()

    /**
     * isClearSensors defaults to true, so a plain stopScanning() call passes true.
     */
    fun stopScanning(isClearSensors: Boolean = true)


    suspend fun beginLF(
        lfContext: LfRequestContext,
        keyForCreator: ByteArray? = null,
        iCreatorSensor: ICreatorSensor
    )

    fun registerScanningResultEvent(connectedDevice: ((BluetoothPeripheralV2) -> Unit)?)

    fun onBluetoothStateChanged(state: ((Boolean) -> Unit)?)

    fun getScanningLfDelay(): Long
}
