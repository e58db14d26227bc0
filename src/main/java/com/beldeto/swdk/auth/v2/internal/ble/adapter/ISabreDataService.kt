/*
 * Data-service contract built on IDeviceConnectDelegate: callers register nullable handlers for
 * connection changes and received bytes, each keyed by a reference object, start or stop the
 * service, and write bytes for a SabreGattConnectionStatus.
 */
package com.beldeto.swdk.auth.v2.internal.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.enums.SabreGattConnectionStatus

interface ISabreDataService : IDeviceConnectDelegate {
    fun registerBleConnectionChangedEvent(referenceObject: Any, action: ((DataConnectionState) -> Unit)?)
    fun registerBleDataReceivedEvent(referenceObject: Any, action: ((data: ByteArray) -> Unit)?)
    suspend fun startBleService(): Boolean
    suspend fun stopBleService()
    suspend fun writeValueNoResponseAsync(data: ByteArray, timeoutMs: Int = 1000): SabreGattConnectionStatus
}
