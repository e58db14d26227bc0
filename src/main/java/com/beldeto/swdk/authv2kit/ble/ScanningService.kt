/*
 * Forwards calls to a lower-level scanning service taken from its `instance` property and delivers
 * results to an AbsSwdkCallback. Most methods run the delegate call on an IO scope through
 * ScopesExt.runOnIO and pass the callback as the completion. Four methods (initialize and the
 * three event registrations) call the delegate directly on the caller's thread, and these are the
 * ones declared to throw the converted error type. Only initExchangerService and readCommandApdu
 * pass results through Mapper.map; the other methods hand the delegate's result to the callback
 * unchanged.
 */
package com.beldeto.swdk.authv2kit.ble

import android.app.Application
import android.content.Context
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.authv2kit.base.Mapper
import com.beldeto.swdk.authv2kit.base.ScopesExt
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.authv2kit.wrapper.callback.CreatorSensorWrapper
import com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2 as ConvertedErrorDetailV2

class ScanningService {
    /**
     * Read once when the wrapper is constructed, and reused by every method below.
     */
    private val scanningService = com.beldeto.swdk.auth.v2.service.ble.ScanningService.instance

    /**
     * Runs on the caller's thread. If the delegate throws, the exception propagates and the
     * completion is not invoked.
     */
    @Throws(ConvertedErrorDetailV2::class)
    fun initialize(context: Context, completion: AbsSwdkCallback) {
        // If applicationContext is not an Application, this cast throws ClassCastException before
        // the delegate is reached.
        scanningService.initialize(context.applicationContext as Application)
        // Reports true only after the delegate's initialize has returned normally.
        completion.invoke(true)
    }

    fun initExchangerService(
        lfContext: LfRequestContext,
        keyForCreator: ByteArray? = null,
        iCreatorSensor: CreatorSensorWrapper,
        callback: AbsSwdkCallback
    ) {
        // The result is mapped before reaching the callback, unlike beginLF.
        ScopesExt.runOnIO(
            action = {
                Mapper.map(
                    scanningService.initExchangerService(
                        lfContext = lfContext,
                        keyForCreator = keyForCreator,
                        iCreatorSensor = iCreatorSensor
                    )
                )
            },
            completion = callback
        )
    }

    fun beginLF(
        lfContext: LfRequestContext,
        keyForCreator: ByteArray? = null,
        iCreatorSensor: CreatorSensorWrapper,
        callback: AbsSwdkCallback
    ) {
        // The delegate's result reaches the callback as is, with no Mapper.map step.
        ScopesExt.runOnIO(
            action = {
                scanningService.beginLF(
                    lfContext = lfContext,
                    keyForCreator = keyForCreator,
                    iCreatorSensor = iCreatorSensor
                )
            },
            completion = callback
        )
    }

    fun startService(uuid: String, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.startService(uuid) },
            completion = callback
        )
    }

    fun readCommandApdu(uuid: String, timeoutMs: Long, callback: AbsSwdkCallback) {
        // Uses its own completion lambda instead of passing the callback, so that the data can be
        // mapped before delivery.
        ScopesExt.runOnIO(
            action = {
                scanningService.readCommandApdu(uuid, timeoutMs)
            }, completion = { data: BleResponseContext?, error: ErrorDetailV2? ->
                when {
                    // An error takes precedence. Any data that arrived with it is dropped, and the
                    // callback gets the error alone.
                    error != null -> callback.invoke(
                        data = null,
                        errorDetail = error,
                    )

                    // Reached only when there is no error, so Mapper.map is never applied
                    // alongside an error.
                    data != null -> callback.invoke(
                        data = Mapper.map(data),
                        errorDetail = null,
                    )

                    else -> callback.invoke(
                        data = null,
                        errorDetail = null,
                    )
                }
            }
        )
    }

    fun stopService(uuid: String, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.stopService(uuid) },
            completion = callback,
        )
    }

    fun sendResponseApdu(uuid: String, responseApdu: ByteArray, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.sendResponseApdu(uuid, responseApdu) },
            completion = callback,
        )
    }

    /**
     * Both flags default to false, so a caller can pass just lfContext and the callback.
     */
    fun sendInitPackage(
        lfContext: LfRequestContext,
        autoConnect: Boolean = false,
        usbHandleTapOutInCentralMode: Boolean = false,
        callback: AbsSwdkCallback

    ) {
        ScopesExt.runOnIO(
            action = {
                scanningService.sendInitPackage(
                    lfContext,
                    autoConnect,
                    usbHandleTapOutInCentralMode,
                )
            },
            completion = callback
        )
    }

    @Throws(ConvertedErrorDetailV2::class)
    fun registerBleConnectionChangedEvent(uuid: String, completion: AbsSwdkCallback) {
        // Registration happens synchronously. Each event payload is then passed straight to the
        // completion, which can be called many times rather than once.
        scanningService.registerBleConnectionChangedEvent(uuid, this) {
            completion.invoke(it)
        }
    }

    fun getBleStatus(callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.getBleStatus() },
            completion = callback
        )
    }

    fun getScanningLfDelay(callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.getScanningLfDelay() },
            completion = callback
        )
    }

    fun getScanningStatus(callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.getScanningStatus() },
            completion = callback
        )
    }

    fun performScanning(callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.performScanning() },
            completion = callback
        )
    }

    /**
     * isClearSensors is passed through unchanged. This wrapper applies no default or extra
     * handling.
     */
    fun stopScanning(isClearSensors: Boolean, callback: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { scanningService.stopScanning(isClearSensors) },
            completion = callback
        )
    }

    @Throws(ConvertedErrorDetailV2::class)
    fun registerScanningResultEvent(completion: AbsSwdkCallback) {
        // Each scanning result event is forwarded unmapped to the same completion for as long as
        // the registration lasts.
        scanningService.registerScanningResultEvent {
            completion.invoke(it)
        }
    }

    @Throws(ConvertedErrorDetailV2::class)
    fun onBluetoothStateChanged(completion: AbsSwdkCallback) {
        // Bluetooth state changes are forwarded unmapped. Like the other registrations, this is
        // not moved onto the IO scope.
        scanningService.onBluetoothStateChanged {
            completion.invoke(it)
        }
    }
}
