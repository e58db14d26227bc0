/*
 * Starts the BLE service for a device and then sends it an init package built from the given
 * request. Missing request fields get defaults. If any step fails, the service is stopped and the
 * error is rethrown to the caller.
 */
package com.beldeto.swdk.auth.v2.implementations.helper

import com.beldeto.swdk.auth.v2.contracts.ble.ICommonService
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.enums.CardDataType
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.AppletContext
import kotlinx.coroutines.delay

internal suspend fun startApplet(
    bleService: ICommonService,
    uuid: String,
    lfRequestContext: LfRequestContext,
    isLeashing: Boolean,
    appletContext: AppletContext
) {

    try {
        bleService.startService(uuid)
        delay(100)
        // Copies the request, using PCSC for a null technology and PIV for a null card type. The
        // connected device and leashing flag come from the arguments.
        val dataRequestContext = LfRequestContext(
            cardTechnology = lfRequestContext.cardTechnology ?: Technology.PCSC,
            cardType = lfRequestContext.cardType ?: CardType.PIV,
            connectedDevice = uuid,
            isLeashingService = isLeashing,
            cardDataValue = lfRequestContext.cardDataValue,
            cardDataType = lfRequestContext.cardDataType,
            isUniversal = lfRequestContext.isUniversal,
            antiPassback = lfRequestContext.antiPassback
        )

        bleService.sendInitPackage(
            dataRequestContext,
            appletContext.autoConnect,
            appletContext.readerHandleTapOut
        )
    } catch (e: Exception) {
        // Runs even when startService itself threw, so a failed start or send does not leave the
        // service running.
        bleService.stopService(uuid)
        throw e
    }
}
