/*
 * Runs per-key timers; each fired timer passes its key to the single listener, which is read when
 * the timer fires, not when it is set.
 */
package com.beldeto.swdk.auth.v2.internal.utils

import com.beldeto.swdk.auth.v2.base.BaseService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal object TimeoutUtil : BaseService() {
    private var listener: (suspend (key: String) -> Unit)? = null
    private val map = mutableMapOf<String, Job>()
    fun setTimeoutListener(onTimeout: suspend (key: String) -> Unit) {
        listener = onTimeout
    }

    fun setTimeout(key: String, timeout: Long) {
        // Cancelling first means a key set again before its delay ends fires once, for the newer
        // timeout.
        map[key]?.cancel()
        map[key] = startCoroutineNewScope(Dispatchers.Default) {
            delay(timeout)
            listener?.invoke(key)
        }
    }
}
