/*
 * Declares processing of raw response bytes, which may throw DecryptData or InternalError.
 */
package com.beldeto.swdk.desfire.contracts

import com.beldeto.swdk.desfire.internal.model.DESFireError

internal interface IDesfireResponseProcessor {
    @Throws(DESFireError.DecryptData::class, DESFireError.InternalError::class)
    fun processResponseData(data: ByteArray): ByteArray
}
