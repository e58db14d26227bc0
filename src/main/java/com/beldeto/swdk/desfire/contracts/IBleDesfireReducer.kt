/*
 * Extends IDesfireReducer with response processing, command responses and credential system
 * selection. The companion builds a BleDesfireReducerImpl from a uid and a data getter whose
 * result may be null.
 */
package com.beldeto.swdk.desfire.contracts

import com.beldeto.swdk.desfire.implementations.BleDesfireReducerImpl
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import com.beldeto.swdk.desfire.internal.model.DESFireError

interface IBleDesfireReducer : IDesfireReducer {

    companion object {
        fun create(uid: ByteArray, desfireDataGetter: (Long) -> BleDesfireData?): IBleDesfireReducer = BleDesfireReducerImpl.create(uid, desfireDataGetter)
    }

    fun processResponse(apdu: ByteArray): ByteArray
    /**
     * Java callers see InvalidCommand as a declared checked exception.
     */
    @Throws(DESFireError.InvalidCommand::class)
    fun responseCommand(apdu: ByteArray): ByteArray

    fun selectCredentialSystem(credentialSystemId: Long)
}
