/*
 * Contract for DESFire authentication: exposes an IDesfireReducer, an optional delegate, raw APDU
 * command processing, and close.
 */
package com.beldeto.swdk.auth.v2.contracts.desfire

import com.beldeto.swdk.desfire.contracts.IDesfireDelegate
import com.beldeto.swdk.desfire.contracts.IDesfireReducer

interface IDesfireAuthService {

    fun getAuthenticator(): IDesfireReducer

    fun setDelegate(delegate: IDesfireDelegate?)

    fun close()

    fun processCommand(apdu: ByteArray): ByteArray
}
