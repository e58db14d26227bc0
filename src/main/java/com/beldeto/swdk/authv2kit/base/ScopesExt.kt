/*
 * Runs a suspend action on a shared IO coroutine scope and hands its outcome to a completion on
 * the main dispatcher. Both overloads take the same path: launch on ioScope, run the action, then
 * switch to Main and call the completion with either the result or a mapped error. Errors the
 * action throws are caught and mapped, and a throw from the completion itself reaches
 * exceptionHandler.
 */
package com.beldeto.swdk.authv2kit.base

import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2 as ConvertedErrorDetailV2
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2
import com.beldeto.swdk.utils.logs.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ScopesExt {

    /**
     * Catches what runOnIO does not, such as a throw from the completion called with an error; it
     * is only logged.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
            CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("$context execute error, thread: ${Thread.currentThread().name}", exception.message ?: "Oops!!!")
        }

    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or its sibling launches, and
     * nothing here cancels ioScope.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

    /**
     * The completion gets (result, null) on success or (null, mapped error) on failure.
     */
    fun <T> runOnIO(action: suspend () -> T, completion: (T?, ErrorDetailV2?) -> Unit) {
        ioScope.launch {
            try {
                val result = action()
                // Only the callback moves to Main, so the action runs on IO threads and the
                // completion runs on the main thread.
                withContext(Dispatchers.Main) {
                    completion(result, null)
                }
            } catch (e: ConvertedErrorDetailV2) {
                // The converted error detail is thrown as an exception and mapped to the wrapper type
                withContext(Dispatchers.Main) {
                    completion(null, Mapper.map(e))
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    completion(null, Mapper.map(e.toErrorDetail()))
                }
            }
        }
    }

    /**
     * Same flow as the lambda overload, but delivers the outcome by invoking the AbsSwdkCallback.
     */
    fun <T> runOnIO(action: suspend () -> T, completion: AbsSwdkCallback) {
        ioScope.launch {
            try {
                val result = action()
                withContext(Dispatchers.Main) {
                    completion(result, null)
                }
            } catch (e: ConvertedErrorDetailV2) {
                withContext(Dispatchers.Main) {
                    completion(null, Mapper.map(e))
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    completion(null, Mapper.map(e.toErrorDetail()))
                }
            }
        }
    }
}
