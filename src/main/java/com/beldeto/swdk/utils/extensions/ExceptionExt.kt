/*
 * Maps any Exception to ErrorDetailV2: an ErrorDetailV2 is returned unchanged, an ErrorDetail has
 * its inner exception, message and account id copied and its error code looked up in ErrorCodeV2
 * by numeric value, and anything else is wrapped whole. A null message becomes an empty string.
 */
package com.beldeto.swdk.utils.extensions

import com.beldeto.swdk.auth.v2.entities.converted.ErrorCodeV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.exception.ErrorDetail

class ExceptionExt {
    companion object {
        fun Exception.convertToV2(): ErrorDetailV2 {
            return when (this) {
                is ErrorDetailV2 -> this
                is ErrorDetail -> ErrorDetailV2(
                    inner = this.innerException,
                    code = ErrorCodeV2.getFromValue(this.errorCode.value),
                    message = this.message ?: "",
                    accountId = this.accountId
                )
                else -> ErrorDetailV2(this)
            }
        }
    }
}
