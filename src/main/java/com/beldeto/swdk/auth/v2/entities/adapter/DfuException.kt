/*
 * Exception carrying a DfuError code. Each constructor passes its message and cause to Exception,
 * then sets errorCode through init, so errorCode is always initialised once construction finishes.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.enums.DfuError

class DfuException : Exception {
    lateinit var errorCode: DfuError
        protected set

    constructor(code: DfuError):super() {
        init(code)
    }

    constructor(code: DfuError, message: String?):super(message) {
        init(code)
    }

    constructor(code: DfuError, message: String?, innerException: Exception):super(message, innerException) {
        init(code)
    }

    fun init(code: DfuError) {
        errorCode = code
    }
}
