/*
 * Exposes leashing and BLE exchanger operations through one shared entry point that hands each
 * call to an ILeashingService implementation obtained through AuthV2Base's service lookup. Most
 * methods log their name, usually with the device UUID or connected device, and then delegate.
 * Most blocking calls go through serviceHandle, and suspend calls go through serviceHandlerAsync.
 * Overloads that take hex strings convert them with hexStringToByteArray before delegating, so the
 * implementation only ever receives byte arrays. The implementation is looked up lazily, so
 * whichever method is called first triggers the lookup.
 */
package com.beldeto.swdk.auth.v2.service.ble

import android.app.Application
import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.ILeashingService
import com.beldeto.swdk.auth.v2.entities.BleConfig
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.converted.KeyCreatorV2
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.beldeto.swdk.utils.logs.Log

/**
 * Forwards leashing calls to the registered [ILeashingService] implementation.
 */
class LeashingService private constructor() : AuthV2Base() {

    /**
     * Created when the companion is loaded. The private constructor makes this the only instance,
     * so all callers share one lazily resolved implementation.
     */
    companion object {
        val instance: LeashingService = LeashingService()
    }

    /**
     * Resolved by service() on first access and cached afterwards. Kotlin's default lazy is
     * synchronized, so concurrent first calls still resolve it only once.
     */
    private val mLeashingImpl by lazy { service(ILeashingService::class) }


    @Throws(ErrorDetailV2::class)
    fun initialize(context: Application) {
        Log.d(this, "initialize")
        return serviceHandle { mLeashingImpl.initialize(context) }
    }

    /**
     * Byte-array variant. keyForCreator defaults to null and is passed through unchanged, and the
     * returned KeyCreatorV2 comes from the implementation.
     */
    @Throws(ErrorDetailV2::class)
    suspend fun initExchangerService(lfContext: LfRequestContext, keyForCreator: ByteArray? = null,
                                     iCreatorSensor: ICreatorSensor): KeyCreatorV2 {
        Log.d(this, "initExchangerService", lfContext.connectedDevice)
        return serviceHandlerAsync { mLeashingImpl.initExchangerService(lfContext, keyForCreator, iCreatorSensor) }
    }

    @Throws(ErrorDetailV2::class)
    fun setExchangerToScanning(uuid: String) {
        Log.d(this, "setExchangerToScanning", uuid)
        return serviceHandle { mLeashingImpl.setExchangerToScanning(uuid) }
    }

    /**
     * Hex-string variant of the call above. The key string goes through hexStringToByteArray, even
     * when it is null, before the same implementation method is called.
     */
    @Throws(ErrorDetailV2::class)
    suspend fun initExchangerService(lfContext: LfRequestContext, keyForCreatorHexStr: String? = null,
                                     iCreatorSensor: ICreatorSensor): KeyCreatorV2 {
        Log.d(this, "initExchangerService", lfContext.connectedDevice)
        return serviceHandlerAsync { mLeashingImpl.initExchangerService(lfContext, keyForCreatorHexStr.hexStringToByteArray(), iCreatorSensor) }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun startService(uuid: String) {
        Log.d(this, "startService", uuid)
        return serviceHandlerAsync { mLeashingImpl.startService(uuid) }
    }

    /**
     * timeoutMs is forwarded as given. The waiting behaviour and the returned BleResponseContext
     * both come from the implementation.
     */
    @Throws(ErrorDetailV2::class)
    suspend fun readCommandApdu(uuid: String, timeoutMs: Long): BleResponseContext {
        Log.d(this, "readCommandApdu", uuid)
        return serviceHandlerAsync { mLeashingImpl.readCommandApdu(uuid, timeoutMs) }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun stopService(uuid: String) {
        Log.d(this, "stopService", uuid)
        return serviceHandlerAsync { mLeashingImpl.stopService(uuid) }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun sendResponseApdu(uuid: String, responseApdu: ByteArray) {
        Log.d(this, "sendResponseApdu", uuid)
        return serviceHandlerAsync { mLeashingImpl.sendResponseApdu(uuid, responseApdu) }
    }

    /**
     * Converts responseApdu from hex and then behaves like the byte-array overload.
     */
    @Throws(ErrorDetailV2::class)
    suspend fun sendResponseApdu(uuid: String, responseApdu: String) {
        Log.d(this, "sendResponseApdu", uuid)
        return serviceHandlerAsync { mLeashingImpl.sendResponseApdu(uuid, responseApdu.hexStringToByteArray()) }
    }

    /**
     * Both flags default to false, so a call that passes only lfContext forwards false for each.
     */
    @Throws(ErrorDetailV2::class)
    suspend fun sendInitPackage(lfContext: LfRequestContext, autoConnect: Boolean = false, usbHandleTapOutInCentralMode: Boolean = false) {
        Log.d(this, "sendInitPackage", lfContext.connectedDevice)
        return serviceHandlerAsync { mLeashingImpl.sendInitPackage(lfContext, autoConnect, usbHandleTapOutInCentralMode) }
    }

    /**
     * Forwards the observer and action together as a pair for the given uuid.
     */
    @Throws(ErrorDetailV2::class)
    fun registerBleConnectionChangedEvent(uuid: String, observer: Any, action: (DataConnectionState) -> Unit) {
        Log.d(this, "registerBleConnectionChangedEvent", uuid)
        return serviceHandle { mLeashingImpl.registerBleConnectionChangedEvent(uuid, observer, action) }
    }

    /**
     * Unlike its neighbours, this calls the implementation directly rather than through
     * serviceHandle, so its result and any exception reach the caller without that wrapper.
     */
    @Throws(ErrorDetailV2::class)
    fun getBleStatus(): Boolean {
        Log.d(this, "getBleStatus")
        return mLeashingImpl.getBleStatus()
    }

    @Throws(ErrorDetailV2::class)
    suspend fun startLeashingService(config: BleConfig): Boolean {
        Log.d(this, "startLeashingService")
        return serviceHandlerAsync { mLeashingImpl.startLeashingService(config) }
    }

    /**
     * A null callback is allowed and is forwarded as is.
     */
    @Throws(ErrorDetailV2::class)
    fun registerLeashingResultEvent(connectedDevice: ((uuid: String, connected: Boolean) -> Unit)?) {
        Log.d(this, "registerLeashingResultEvent")
        return serviceHandle { mLeashingImpl.registerLeashingResultEvent(connectedDevice) }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun stopLeashingService(): Boolean {
        Log.d(this, "stopLeashingService")
        return serviceHandlerAsync { mLeashingImpl.stopLeashingService() }
    }

    @Throws(ErrorDetailV2::class)
    fun getLeashingStatus(): Boolean {
        Log.d(this, "getLeashingStatus")
        return serviceHandle { mLeashingImpl.getLeashingStatus() }
    }

    /**
     * newSensor receives byte arrays exactly as the implementation passes them.
     */
    @Throws(ErrorDetailV2::class)
    fun reInitExchangerService(sensorName: String, lfContext: LfRequestContext, autoConnect: Boolean, readResponse: Boolean, newSensor: ((ByteArray) -> Unit)?) {
        Log.d(this, "reInitExchangerService", lfContext.connectedDevice)
        return serviceHandle { mLeashingImpl.reInitExchangerService(sensorName, lfContext, autoConnect, readResponse, newSensor) }
    }

    @Throws(ErrorDetailV2::class)
    fun reInitExchangerService(sensorName: String, lfContext: LfRequestContext, autoConnect: Boolean, readResponse: Boolean, ignore: Boolean, newSensor: ((String) -> Unit)?) {
        Log.d(this, "reInitExchangerService", lfContext.connectedDevice)
        // Adapts the byte-array callback to a String one. Non-empty arrays are converted with
        // toHexString and passed on, and empty arrays are dropped. If newSensor is null, the
        // wrapper does nothing.
        return serviceHandle { mLeashingImpl.reInitExchangerService(sensorName, lfContext, autoConnect, readResponse) {
            if (it.isNotEmpty()) {
                newSensor?.invoke(it.toHexString())
            }
        } }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun disconnectNoCred(uuid: String) {
        Log.d(this, "disconnectNoCred", uuid)
        return serviceHandlerAsync { mLeashingImpl.disconnectNoCred(uuid) }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun disconnect(uuid: String) {
        Log.d(this, "disconnect", uuid)
        return serviceHandlerAsync { mLeashingImpl.disconnect(uuid) }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun disconnectAntiPassBack(uuid: String, data: ByteArray) {
        Log.d(this, "disconnectAntiPassBack", uuid)
        return serviceHandlerAsync { mLeashingImpl.disconnectAntiPassBack(uuid, data) }
    }

    /**
     * Converts data from hex and then behaves like the byte-array overload above.
     */
    @Throws(ErrorDetailV2::class)
    suspend fun disconnectAntiPassBack(uuid: String, data: String) {
        Log.d(this, "disconnectAntiPassBack", uuid)
        return serviceHandlerAsync { mLeashingImpl.disconnectAntiPassBack(uuid, data.hexStringToByteArray()) }
    }

    /**
     * The only method here without a log call; its result still comes through serviceHandle.
     */
    @Throws(ErrorDetailV2::class)
    fun isSupportLeashing(): Boolean {
        return serviceHandle { mLeashingImpl.isSupportLeashing() }
    }
}
