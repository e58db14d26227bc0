/*
 * Declares the Bluetooth operations that the scanning and leashing contracts both inherit, and
 * most of them take a uuid string. Suspending calls cover exchanger setup, the init package,
 * validation and the command and response APDU exchange. Status checks, coroutine launch and
 * connection-event registration are plain calls.
 */
package com.beldeto.swdk.auth.v2.contracts.ble

import android.app.Application
import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.entities.adapter.BleAdapterConst
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.KeyCreatorV2
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor

interface ICommonService : IAuthV2Base {

    fun initialize(context: Application)

    fun getBleStatus(): Boolean

    fun runCoroutine(uuid: String, action: suspend () -> Unit)

    /**
     * When no keyForCreator is given the argument is null, while the ICreatorSensor has no
     * default. The call suspends until a KeyCreatorV2 is returned.
     */
    suspend fun initExchangerService(
        lfContext: LfRequestContext,
        keyForCreator: ByteArray? = null,
        iCreatorSensor: ICreatorSensor
    ): KeyCreatorV2

    suspend fun resetDesfireService(uuid: String)

    suspend fun sendInitPackage(
        lfContext: LfRequestContext,
        autoConnect: Boolean = false,
        usbHandleTapOutInCentralMode: Boolean = false
    )

    /**
     * Callers that omit timeoutMs get BleAdapterConst.DEFAULT_TIMEOUT, whereas readCommandApdu
     * below has no default.
     */
    suspend fun desfireValidate(
        uuid: String,
        initResponse: ByteArray,
        timeoutMs: Long = BleAdapterConst.DEFAULT_TIMEOUT
    ): Boolean

    suspend fun readCommandApdu(
        uuid: String,
        timeoutMs: Long
    ): BleResponseContext

    suspend fun startService(uuid: String)

    suspend fun stopService(uuid: String)

    fun registerBleConnectionChangedEvent(
        uuid: String,
        observer: Any,
        action: (DataConnectionState) -> Unit
    )

    suspend fun sendResponseApdu(uuid: String, responseApdu: ByteArray)
}
