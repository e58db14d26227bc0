/*
 * Runs one attempt of an LF exchange over a BLE service. When the context asks for it, the attempt
 * resets and starts the service, sends an init package built from the context, and checks DESFire
 * support from the reply. It then sends the request APDU and, if a reply is wanted, reads it. A
 * shared flag decides whether the service is stopped with anti-passback data after that read.
 * Exceptions are rethrown after cleanup.
 */
package com.beldeto.swdk.auth.v2.implementations.helper

import com.beldeto.swdk.auth.v2.contracts.ble.ICommonService
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology
import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.logs.Log
import kotlin.jvm.internal.Ref

/**
 * Execute a single attempt at the LF exchange.
 *
 * On success, returns the [BleResponseContext] read from the BLE peer.
 * On failure, rethrows the exception after performing cleanup (stopService when required).
 */
internal suspend fun sendLfHelperAttempt(
    index: Int,
    lfContext: LfRequestContext,
    impl: AccessHelperServiceImpl,
    tag: String,
    uuid: String,
    bleService: ICommonService,
    request: ByteArray,
    sendDisconnect: Ref.BooleanRef,
    antiPassbackData: ByteArray,
): BleResponseContext {
    return try {
        if (lfContext.sendInitPackage) {
            // A missing technology or card type falls back to Mifare and Lf, so the init package
            // always carries both values.
            val cardTechnology = lfContext.cardTechnology ?: Technology.Mifare
            val cardType = lfContext.cardType ?: CardType.Lf
            Log.d(impl, "$tag - startService index = $index", uuid)
            // The DESFire state is reset before startService, so each attempt that sends an init
            // package begins from a freshly reset service.
            bleService.resetDesfireService(uuid)
            bleService.startService(uuid)
            // Send init package
            val innerLfContext = LfRequestContext(
                cardTechnology = cardTechnology,
                cardType = cardType,
                connectedDevice = lfContext.connectedDevice,
                isLeashingService = lfContext.isLeashingService,
                cardDataValue = lfContext.cardDataValue,
                cardDataType = lfContext.cardDataType,
                isUniversal = lfContext.isUniversal,
                antiPassback = lfContext.antiPassback,
                enableDESFire = lfContext.enableDESFire,
            )
            Log.v(impl, "$tag - sendInitPackage index = $index", uuid)
            bleService.sendInitPackage(innerLfContext)
            // The init reply uses the same timeout as the final read.
            val readCommandApdu: BleResponseContext = bleService.readCommandApdu(uuid, lfContext.timeoutMs)
            Log.v(
                impl,
                "$tag .....READ INIT RESPONSE === ${readCommandApdu.response?.let { ByteArrayExt.toHexString(it) }} index = $index",
                uuid,
            )
            // A null or empty init reply skips DESFire validation without failing the attempt.
            if (readCommandApdu.response?.isNotEmpty() == true) {
                // Validate desfire support
                bleService.desfireValidate(uuid, readCommandApdu.response!!, lfContext.timeoutMs)
            }
        }

        Log.v(impl, "$tag - sendResponseApdu: ${ByteArrayExt.toHexString(request)} index = $index", uuid)
        bleService.sendResponseApdu(uuid, request)

        Log.v(impl, "$tag - readCommandApdu index = $index", uuid)
        try {
            // When no reply is expected, a context holding only the uuid is returned and nothing
            // is read from the peer.
            if (!lfContext.waitForResponse) {
                BleResponseContext(uuid)
            } else {
                bleService.readCommandApdu(uuid, lfContext.timeoutMs)
            }
        } finally {
            // The finally block runs whether the read succeeds or throws, so the anti-passback
            // update and stop happen on both paths when the flag is set.
            if (sendDisconnect.element) {
                Log.v(impl, "sendLFHelper finally.....stopService.... index = $index", uuid)
                impl.updateAntiPassbackAndStopService(bleService, uuid, antiPassbackData)
            }
            // Clearing the shared flag means later attempts that reuse the same reference skip the
            // stop step.
            sendDisconnect.element = false
        }
    } catch (e: Exception) {
        Log.v(impl, "$tag got exception ${e.message}  index = $index", uuid)
        // Cleanup happens only on the last attempt (index equals retry); earlier
        // failures leave the service running for the next retry.
        if (index == lfContext.retry) {
            Log.v(impl, "$tag got exception ... lfContext.sendInitPackage=${lfContext.sendInitPackage}", uuid)
            if (lfContext.sendInitPackage) {
                // Just make sure to stop the service in case of I get an exception here.
                bleService.stopService(uuid)
            }
        }
        // The exception is rethrown unchanged after any cleanup, so a failure is never turned into
        // an empty result.
        throw e
    }
}
