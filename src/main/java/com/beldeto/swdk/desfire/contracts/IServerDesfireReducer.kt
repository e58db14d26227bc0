/*
 * Adds server-side operations to the BLE reducer. Authentication and command decryption take
 * hex-string APDUs, encryption takes a string, and each returns a ServerResponse or throws
 * DESFireError.
 */
package com.beldeto.swdk.desfire.contracts

import com.beldeto.swdk.desfire.implementations.server.ServerDesfireReducerImpl
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.server.ServerDesfireData
import com.beldeto.swdk.desfire.internal.model.server.ServerResponse

interface IServerDesfireReducer : IBleDesfireReducer {

    @Throws(DESFireError::class)
    fun processAuth(apduHexStr: String): ServerResponse
    @Throws(DESFireError::class)
    fun decryptCommand(apduHexStr: String): ServerResponse
    @Throws(DESFireError::class)
    fun encryptData(data: String): ServerResponse


    /**
     * The factory wraps ServerDesfireData in a ServerDesfireReducerImpl and declares DESFireError,
     * so Java callers must handle it.
     */
    companion object {
        @Throws(DESFireError::class)
        fun create(data: ServerDesfireData): IServerDesfireReducer = ServerDesfireReducerImpl(data)
    }
}
