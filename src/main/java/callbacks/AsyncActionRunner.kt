/*
 * Runs a suspending Boolean action on the IO dispatcher and hands its result to the completion
 * callback on the main dispatcher. Each call starts its own coroutine in one shared scope. The
 * supervisor job means a failed coroutine does not cancel the others. Any Exception from the
 * action is reported to the callback as false.
 */
package callbacks

import com.beldeto.st.wrapper.STCallBack
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AsyncActionRunner {
    /**
     * Receives throwables the catch below misses, such as Errors, and discards them so they go no
     * further.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Uncaught exceptions are ignored.
        }
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

    fun runAction(action: suspend () -> Boolean, completion: STCallBack) {
        scope.launch {
            try {
                val result = action()
                withContext(Dispatchers.Main) {
                    completion.invoke(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    completion.invoke(false)
                }
            }
        }
    }
}
