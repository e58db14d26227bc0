/*
 * Converts any Throwable into the converted ErrorDetailV2 that runOnIO maps.
 */
package com.beldeto.swdk.authv2kit.base

import com.beldeto.swdk.auth.v2.entities.converted.ErrorCodeV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2

/**
 * SWDKException keeps its own detail, and anything else becomes Fail with its stack trace.
 */
fun Throwable.toErrorDetail() = if (this is SWDKException) this.errorDetail else ErrorDetailV2(
    code = ErrorCodeV2.Fail,
    message = this.stackTraceToString()
)
