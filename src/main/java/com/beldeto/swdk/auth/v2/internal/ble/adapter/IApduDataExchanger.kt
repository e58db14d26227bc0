/*
 * Declares an asynchronous byte-array exchange over a data service: suspend calls send an initial
 * package, read a command and send a response, each with a default millisecond timeout.
 */
package com.beldeto.swdk.auth.v2.internal.ble.adapter

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.desfire.internal.model.DESFireError

interface IApduDataExchanger : IAuthV2Base {
    fun runCoroutine(action: suspend () -> Unit)
    suspend fun sendInitPackage(initPackage: ByteArray): Boolean
    /**
     * The result is nullable, so callers must handle a null command; the default wait is 3000 ms.
     */
    suspend fun readCommandApdu(timeoutMs: Long = 3000): ByteArray?
    @Throws(DESFireError.InvalidCommand::class)
    suspend fun sendResponseApdu(responseApdu: ByteArray, timeoutMs: Long = 1000): Boolean
    suspend fun startService(): Boolean
    suspend fun stopService()
    fun getCurrentDataService(): ISabreDataService?
}
