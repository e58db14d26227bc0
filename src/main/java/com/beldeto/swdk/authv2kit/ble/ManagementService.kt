/*
 * Wraps a BLE management service so that each framing operation is handed to ScopesExt.runOnIO
 * together with an AbsSwdkCallback, rather than returning a value to the caller. Every method
 * builds a lambda that calls the method of the same name on one shared delegate, then passes that
 * lambda and the caller's callback to runOnIO. Most calls are keyed by a uuid string, while the
 * overloads that take a ManagementContext pass that context through instead.
 */
package com.beldeto.swdk.authv2kit.ble

import com.beldeto.swdk.auth.v2.entities.adapter.ManagementContext
import com.beldeto.swdk.authv2kit.base.ScopesExt
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString

class ManagementService {
    /**
     * Fetched from getInstance() when this wrapper is built. Every method below delegates to this
     * one object, so any state it keeps is shared across all of these calls.
     */
    private val managementService = com.beldeto.swdk.auth.v2.service.ble.ManagementService.getInstance()

    fun framingInitExchangerService(
        uuid: String, completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(
            action = { managementService.framingInitExchangerService(uuid) },
            completion = completion
        )
    }

    /**
     * retry defaults to 4 when omitted and is passed to the delegate unchanged.
     */
    fun framingInitExchangerService(
        manageContext: ManagementContext, retry: Int = 4, completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(action = {
            managementService.framingInitExchangerService(
                manageContext, retry
            )
        }, completion = completion)
    }

    fun framingStartService(
        uuid: String, completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(
            action = { managementService.framingStartService(uuid) },
            completion = completion
        )
    }

    fun framingReadCommandApdu(
        uuid: String, timeoutMs: Long, completion: AbsSwdkCallback
    ) {
        // Because of the safe call, a null read makes the action yield null. Otherwise the
        // returned bytes become a hex string, and that string is the action's value.
        ScopesExt.runOnIO(action = {
            managementService.framingReadCommandApdu(uuid, timeoutMs)?.toHexString()
        }, completion = completion)
    }

    fun framingStopService(
        uuid: String,
        completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(
            action = { managementService.framingStopService(uuid) },
            completion = completion
        )
    }

    fun framingSendResponseApdu(
        uuid: String,
        responseApdu: ByteArray,
        completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(
            action = { managementService.framingSendResponseApdu(uuid, responseApdu) },
            completion = completion
        )
    }

    fun framingSendInitPackage(manageContext: ManagementContext, completion: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { managementService.framingSendInitPackage(manageContext) }, completion = completion
        )
    }

    fun framingSendInitPackage(
        uuid: String, initPackage: ByteArray, completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(
            action = { managementService.framingSendInitPackage(uuid, initPackage) },
            completion = completion
        )
    }

    /**
     * Unlike the other calls, this one takes neither a uuid nor a context.
     */
    fun framingGetLfDelay(completion: AbsSwdkCallback) {
        ScopesExt.runOnIO(
            action = { managementService.framingGetLfDelay() }, completion = completion
        )
    }
}
