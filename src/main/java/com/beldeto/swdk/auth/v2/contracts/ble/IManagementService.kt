/*
 * Declares framing calls for exchanger setup, init packages, and the command and response APDU
 * exchange.
 */
package com.beldeto.swdk.auth.v2.contracts.ble

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.entities.adapter.ManagementContext

interface IManagementService : IAuthV2Base {

    fun framingGetLfDelay(): Long

    /**
     * This suspending overload takes a retry count that defaults to 4, while the uuid overload
     * below does not suspend.
     */
    suspend fun framingInitExchangerService(
        manageContext: ManagementContext,
        retry: Int = 4
    )

    fun framingInitExchangerService(uuid: String)

    suspend fun framingSendInitPackage(manageContext: ManagementContext)

    suspend fun framingSendInitPackage(uuid: String, initPackage: ByteArray)

    suspend fun framingReadCommandApdu(
        uuid: String,
        timeoutMs: Long
    ): ByteArray?

    suspend fun framingStartService(uuid: String)

    suspend fun framingStopService(uuid: String)

    suspend fun framingSendResponseApdu(uuid: String, responseApdu: ByteArray)

}
