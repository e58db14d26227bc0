package com.beldeto.swdk.authv2kit.base

import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2

/**
 * a SWDKException wrapper for v2
 */
class SWDKException(val errorDetail: ErrorDetailV2) : Throwable(errorDetail.message)
