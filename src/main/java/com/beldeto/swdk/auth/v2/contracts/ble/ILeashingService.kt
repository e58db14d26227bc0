/*
 * Extends the common Bluetooth contract with leashing: status and support queries, suspending
 * start and stop that report a Boolean, per-uuid disconnect variants and result-event
 * registration.
 */
package com.beldeto.swdk.auth.v2.contracts.ble

import com.beldeto.swdk.auth.v2.entities.BleConfig
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext

interface ILeashingService : ICommonService {

    fun getLeashingStatus(): Boolean

    fun isSupportLeashing(): Boolean

    suspend fun startLeashingService(config: BleConfig): Boolean

    /**
     * Unlike the start and stop calls, this does not suspend. sensorName and readResponse have
     * defaults, autoConnect must be passed, and newSensor may be null.
     */
    fun reInitExchangerService(
        sensorName: String = "",
        lfRequestContext: LfRequestContext,
        autoConnect: Boolean,
        readResponse: Boolean = false,
        newSensor: ((ByteArray) -> Unit)?
    )

    suspend fun stopLeashingService(): Boolean

    suspend fun disconnect(uuid: String)


    suspend fun disconnectNoCred(uuid: String)

    /**
     * Disconnects the peripheral specified by [uuid].
     *
     * @param uuid The UUID of the peripheral to disconnect.
     */
    suspend fun disconnectAntiPassBack(uuid: String, data: ByteArray)

    fun setExchangerToScanning(uuid: String)

    fun registerLeashingResultEvent(connectedDevice: ((String, Boolean) -> Unit)?)
}
