/*
 * Wraps a shared leashing service object and exposes its operations through callback-style
 * methods. Most methods pass their work to ScopesExt.runOnIO as a block and hand the caller's
 * callback along, so the block's result or error reaches that callback. initialize, the two event
 * registrations and reInitExchangerService instead call straight through on the caller's thread
 * and are declared to throw ErrorDetailV2. The wrapper holds no state of its own beyond the
 * service instance it delegates to.
 */
package com.beldeto.swdk.authv2kit.ble

import android.app.Application
import android.content.Context
import com.beldeto.swdk.auth.v2.entities.BleConfig
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.authv2kit.base.Mapper
import com.beldeto.swdk.authv2kit.base.ScopesExt
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.authv2kit.wrapper.callback.CreatorSensorWrapper
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString

class LeashingService {
    /**
     * Every method below delegates to this single instance, so all wrapper objects drive the same
     * underlying service.
     */
    private val leashingService = com.beldeto.swdk.auth.v2.service.ble.LeashingService.instance

    @Throws(ErrorDetailV2::class)
    fun initialize(context: Context, completion: AbsSwdkCallback) {
        // Only the application context is handed down, never a possibly short-lived Activity
        // context; the cast fails with ClassCastException if applicationContext is not an
        // Application.
        leashingService.initialize(context.applicationContext as Application)
        // Reached only after initialize returns normally; if it throws, completion is never
        // invoked and the exception propagates to the caller.
        completion.invoke(true)
    }

    fun initExchangerService(
        lfContext: LfRequestContext,
        keyForCreator: ByteArray? = null,
        iCreatorSensor: CreatorSensorWrapper,
        callback: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO({
            // The service result is converted by Mapper.map inside the IO block, so the callback
            // receives the mapped form rather than the raw return value.
            Mapper.map(
                leashingService.initExchangerService(
                    lfContext = lfContext,
                    keyForCreator = keyForCreator,
                    iCreatorSensor = iCreatorSensor
                )
            )
        }, callback)
    }

    fun startService(uuid: String, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.startService(uuid = uuid)
        }, callback)
    }

    fun readCommandApdu(uuid: String, timeoutMs: Long, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            // Unlike its neighbours, this call does not hand the callback over directly: the
            // lambda below inspects the outcome first.
            leashingService.readCommandApdu(
                uuid = uuid,
                timeoutMs = timeoutMs
            )
        }, { responseContext, error ->
            if (error != null) {
                // An error wins even if a response object is also present.
                callback.invoke(null, error)
            } else if (responseContext != null) {
                // Only a non-null response is mapped before delivery.
                callback.invoke(Mapper.map(responseContext), null)
            } else {
                // With neither a result nor an error, the callback still fires, with two nulls, so
                // callers must handle that case.
                callback.invoke(null, null)
            }
        })
    }

    fun stopService(uuid: String, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.stopService(uuid = uuid)
        }, callback)
    }

    fun sendResponseApdu(uuid: String, responseApdu: ByteArray, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.sendResponseApdu(
                uuid = uuid,
                responseApdu = responseApdu
            )
        }, callback)
    }

    fun sendInitPackage(
        lfContext: LfRequestContext,
        autoConnect: Boolean = false,
        usbHandleTapOutInCentralMode: Boolean = false,
        callback: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO({
            leashingService.sendInitPackage(
                lfContext = lfContext,
                autoConnect = autoConnect,
                usbHandleTapOutInCentralMode = usbHandleTapOutInCentralMode
            )
        }, callback)
    }

    @Throws(ErrorDetailV2::class)
    fun registerBleConnectionChangedEvent(uuid: String, completion: AbsSwdkCallback) {
        // Passing this as observer ties the registration to this wrapper instance; each event's
        // data is forwarded unchanged to completion.
        leashingService.registerBleConnectionChangedEvent(
            uuid = uuid,
            observer = this,
            action = { data -> completion.invoke(data) }
        )
    }

    fun setExchangerToScanning(uuid: String, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.setExchangerToScanning(uuid = uuid)
        }, callback)

    }

    fun getBleStatus(callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.getBleStatus()
        }, callback)
    }


    fun startLeashingService(config: BleConfig, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.startLeashingService(config = config)
        }, callback)
    }

    @Throws(ErrorDetailV2::class)
    fun registerLeashingResultEvent(completion: AbsSwdkCallback) {
        // Each leashing result is forwarded as the device uuid plus its connected flag.
        leashingService.registerLeashingResultEvent { uuid, connected ->
            completion.invoke(uuid, connected)
        }
    }

    fun stopLeashingService(callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.stopLeashingService()
        }, callback)


    }

    fun getLeashingStatus(callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.getLeashingStatus()
        }, callback)
    }

    @Throws(ErrorDetailV2::class)
    fun reInitExchangerService(
        sensorName: String = "",
        lfRequestContext: LfRequestContext,
        autoConnect: Boolean,
        readResponse: Boolean = false,
        completion: AbsSwdkCallback
    ) {
        // Arguments are passed by position, so their order must match the service method's
        // parameter order; the byte array it produces is turned into a hex string before reaching
        // completion.
        leashingService.reInitExchangerService(
            sensorName,
            lfRequestContext,
            autoConnect,
            readResponse,
        ) { data ->
            completion.invoke(data.toHexString())
        }
    }

    fun disconnectNoCred(uuid: String, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.disconnectNoCred(uuid = uuid)
        }, callback)
    }

    fun disconnect(uuid: String, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.disconnect(uuid)
        },callback)
    }

    fun disconnectAntiPassBack(uuid: String, data: ByteArray, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO({
            leashingService.disconnectAntiPassBack(uuid,data)
        },callback)
    }

    fun isSupportLeashing(): Boolean {
        // Runs synchronously; any Exception is swallowed and reported as false, so callers cannot
        // tell a failure from a device without leashing support.
        return try {
            leashingService.isSupportLeashing()
        }catch (_:Exception){
            false
        }
    }

}
