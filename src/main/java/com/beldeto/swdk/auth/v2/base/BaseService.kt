package com.beldeto.swdk.auth.v2.base

import com.beldeto.swdk.base.Base
import com.beldeto.swdk.utils.extensions.ExceptionExt.Companion.convertToV2
import kotlin.coroutines.cancellation.CancellationException

/**
 * Base of the service facades: every failure of an action comes out as an ErrorDetailV2,
 * while a cancellation is passed on as it is.
 */
open class BaseService : Base() {

    protected inline fun <T> serviceHandle(action: () -> T): T {
        try {
            return action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors that are not Exceptions pass through unconverted.
            throw e.convertToV2()
        }
    }

    /**
     * The suspend call inside the lambda compiles only because serviceHandle is inline.
     */
    protected suspend fun <T> serviceHandlerAsync(action: suspend () -> T): T = serviceHandle { action() }
}
