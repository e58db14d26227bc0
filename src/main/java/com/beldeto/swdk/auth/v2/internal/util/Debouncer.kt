package com.beldeto.swdk.auth.v2.internal.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val debounceMap = HashMap<String, Job>()
/**
 * Only the last call per key within waitMs runs its action, on an IO thread.
 */
internal fun debounce(key: String, waitMs: Long, action: () -> Unit) = synchronized(debounceMap) {
    val prev = debounceMap[key]
    prev?.cancel() // Cancel previous job if still active

    val newJob = CoroutineScope(Dispatchers.IO).launch {
        delay(waitMs)
        // Removing first lets the action schedule a new debounce under the same key; a job that a
        // later call has already replaced does not run its action.
        val isLatest = synchronized(debounceMap) { debounceMap.remove(key, coroutineContext[Job]) } // Clean from map before action
        if (isLatest) action() // Execute action
    }

    debounceMap[key] = newJob
}
