/*
 * Gives callers one shared entry point for BLE scanning and data-exchange operations, and forwards
 * each call to an IScanningService implementation looked up on first use. Every method logs its
 * name, then runs the delegated call inside serviceHandle for blocking calls or inside
 * serviceHandlerAsync for suspend calls. The overloads that take hex strings turn the text into
 * bytes and then call the same implementation method as the byte-array overloads. No state is kept
 * here apart from the cached implementation reference.
 */
package com.beldeto.swdk.auth.v2.service.ble

import android.app.Application
import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.IScanningService
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.BluetoothPeripheralV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.converted.KeyCreatorV2
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor
import com.beldeto.swdk.utils.extensions.StringExt
import com.beldeto.swdk.utils.logs.Log

/**
 * The private constructor and the companion instance mean that all callers share one object, and
 * so share the single lazily resolved implementation.
 */
class ScanningService private constructor() : AuthV2Base() {
    companion object {
        val instance = ScanningService()
    }

    /**
     * Kotlin's default lazy is synchronized, so service(IScanningService::class) runs once, on the
     * first method call that touches this field, and later calls reuse that result.
     */
    private val mScanningImpl: IScanningService by lazy { service(IScanningService::class) }

    @Throws(ErrorDetailV2::class)
    fun initialize(context: Application) {
        Log.d(this, "initialize")
        // The block's result, Unit here, is returned through serviceHandle, so the call goes
        // through the same wrapper as every other blocking call except getBleStatus.
        return serviceHandle {
            this.mScanningImpl.initialize(context)
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun initExchangerService(lfContext: LfRequestContext,
                                     keyForCreator: ByteArray? = null,
                                     iCreatorSensor: ICreatorSensor): KeyCreatorV2 {
        Log.d(this, "initExchangerService")
        // The KeyCreatorV2 that the implementation produces comes back through serviceHandlerAsync
        // unchanged, and a null key is passed on as null.
        return serviceHandlerAsync {
            this.mScanningImpl.initExchangerService(
                    lfContext,
                    keyForCreator,
                    iCreatorSensor
            )
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun initExchangerService(lfContext: LfRequestContext,
                                     keyForCreatorHexStr: String? = null,
                                     iCreatorSensor: ICreatorSensor): KeyCreatorV2 {
        Log.d(this, "initExchangerService")
        return serviceHandlerAsync {
            // The hex-to-bytes conversion runs inside the wrapper block, so it happens under the
            // same handling as the delegated call rather than before the wrapper starts.
            this.mScanningImpl.initExchangerService(
                    lfContext,
                    StringExt.hexStringToByteArray(keyForCreatorHexStr),
                    iCreatorSensor
            )
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun beginLF(lfContext: LfRequestContext,
                        keyForCreator: ByteArray? = null,
                        iCreatorSensor: ICreatorSensor) {
        Log.d(this, "beginLF")
        // No value is produced; the suspend wrapper only runs the delegated beginLF and returns
        // Unit.
        return serviceHandlerAsync {
            this.mScanningImpl.beginLF(
                    lfContext,
                    keyForCreator,
                    iCreatorSensor
            )
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun beginLF(
            lfContext: LfRequestContext,
            keyForCreatorHexStr: String? = null,
            iCreatorSensor: ICreatorSensor
    ) {
        Log.d(this, "beginLF")
        return serviceHandlerAsync {
            // This is the string form of beginLF, which converts the key inside the block and then
            // reaches the same implementation method as the byte-array overload.
            this.mScanningImpl.beginLF(
                    lfContext,
                    StringExt.hexStringToByteArray(keyForCreatorHexStr),
                    iCreatorSensor
            )
        }
    }

    @Throws(ErrorDetailV2::class)
    fun onBluetoothStateChanged(state: (Boolean) -> Unit) {
        Log.d(this, "=== onBluetoothStateChanged")
        return serviceHandle {
            // The callback is handed to the implementation as it is and receives a Boolean state
            // each time the implementation invokes it.
            this.mScanningImpl.onBluetoothStateChanged(state)
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun startService(uuid: String) {
        Log.d(this, "startService", uuid)
        return serviceHandlerAsync {
            this.mScanningImpl.startService(uuid)
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun readCommandApdu(uuid: String, timeoutMs: Long): BleResponseContext {
        Log.d(this, "readCommandApdu")
        return serviceHandlerAsync {
            // The timeout is forwarded without being checked or changed, so any limit on waiting
            // is enforced only by the implementation.
            this.mScanningImpl.readCommandApdu(uuid, timeoutMs)
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun stopService(uuid: String) {
        Log.d(this, "stopService")
        return serviceHandlerAsync {
            this.mScanningImpl.stopService(uuid)
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun sendResponseApdu(uuid: String, responseApdu: ByteArray) {
        Log.d(this, "sendResponseApdu")
        return serviceHandlerAsync {
            this.mScanningImpl.sendResponseApdu(uuid, responseApdu)
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun sendResponseApdu(uuid: String, responseApdu: String) {
        Log.d(this, "sendResponseApdu")
        return serviceHandlerAsync {
            // The response text is converted from hex inside the wrapper, so this overload and the
            // byte-array one send through the same implementation call.
            this.mScanningImpl.sendResponseApdu(uuid, StringExt.hexStringToByteArray(responseApdu))
        }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun sendInitPackage(
            lfContext: LfRequestContext,
            autoConnect: Boolean = false,
            usbHandleTapOutInCentralMode: Boolean = false
    ) {
        Log.d(this, "sendInitPackage")
        return serviceHandlerAsync {
            // Both flags default to false when the caller omits them, and they are forwarded
            // together with the context exactly as given.
            this.mScanningImpl.sendInitPackage(lfContext, autoConnect, usbHandleTapOutInCentralMode)
        }
    }

    @Throws(ErrorDetailV2::class)
    fun registerBleConnectionChangedEvent(
            uuid: String,
            observer: Any,
            action: (DataConnectionState) -> Unit
    ) {
        Log.d(this, "registerBleConnectionChangedEvent")
        return serviceHandle {
            // The uuid, the observer and the action are passed through unchanged, and the
            // implementation decides how they are stored or matched.
            this.mScanningImpl.registerBleConnectionChangedEvent(uuid, observer, action)
        }
    }

    @Throws(ErrorDetailV2::class)
    fun getBleStatus(): Boolean {
        Log.d(this, "getBleStatus")
        // The implementation is called directly, without the serviceHandle wrapper that the other
        // blocking methods use.
        return this.mScanningImpl.getBleStatus()
    }

    @Throws(ErrorDetailV2::class)
    fun getScanningLfDelay(): Long {
        Log.d(this, "getScanningLfDelay")
        // The delay value comes straight from the implementation through serviceHandle, and no
        // unit conversion or default is applied here.
        return serviceHandle {
            this.mScanningImpl.getScanningLfDelay()
        }
    }

    @Throws(ErrorDetailV2::class)
    fun getScanningStatus(): Boolean {
        Log.d(this, "getScanningStatus")
        return serviceHandle {
            this.mScanningImpl.getScanningStatus()
        }
    }

    @Throws(ErrorDetailV2::class)
    fun performScanning() {
        Log.d(this, "performScanning")
        return serviceHandle {
            this.mScanningImpl.performScanning()
        }
    }

    @Throws(ErrorDetailV2::class)
    fun stopScanning(isClearSensors: Boolean) {
        Log.d(this, "stopScanning")
        return serviceHandle {
            // The isClearSensors choice is forwarded as it is, so what gets cleared depends
            // entirely on the implementation.
            this.mScanningImpl.stopScanning(isClearSensors)
        }
    }

    @Throws(ErrorDetailV2::class)
    fun registerScanningResultEvent(connectedDevice: (BluetoothPeripheralV2) -> Unit) {
        Log.d(this, "registerScanningResultEvent")
        return serviceHandle {
            // The callback is stored by the implementation, which invokes it with each
            // BluetoothPeripheralV2 it reports.
            this.mScanningImpl.registerScanningResultEvent(connectedDevice)
        }
    }
}
