/*
 * Keeps one Job as its only state. The Job is launched in a new scope built from the caller's
 * context, so stop can cancel it.
 */
package com.beldeto.swdk.utils.timer

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs an action every interval until stopped; starting again replaces the running timer.
 */
class Timer {
    private var job: Job? = null

    fun start(intervalMs: Long, context: CoroutineContext, action: () -> Unit) {
        stop()
        job = CoroutineScope(context).launch {
            while (isActive) {
                // The delay comes first, so the action first runs one interval after start.
                delay(intervalMs)
                action()
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
