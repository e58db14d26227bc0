/*
 * Narrows the DESFire auth contract for BLE. By default, getAuthenticator and setDelegate throw
 * IllegalStateException. Callers wrap outgoing APDUs and process incoming responses instead.
 */
package com.beldeto.swdk.auth.v2.contracts.desfire

import com.beldeto.swdk.desfire.contracts.IDesfireDelegate
import com.beldeto.swdk.desfire.contracts.IDesfireReducer
import com.beldeto.swdk.desfire.internal.model.DESFireError

interface IBleDesfireAuthService : IDesfireAuthService {

    override fun getAuthenticator(): IDesfireReducer =
        throw IllegalStateException("not use")

    override fun setDelegate(delegate: IDesfireDelegate?) {
        throw IllegalStateException("not use")
    }

    /**
     * Implementations may reject an APDU with DESFireError.InvalidCommand.
     */
    @Throws(DESFireError.InvalidCommand::class)
    fun wrapWriteCmdApdu(apdu: ByteArray): ByteArray

    fun processResponse(apdu: ByteArray): ByteArray
}
