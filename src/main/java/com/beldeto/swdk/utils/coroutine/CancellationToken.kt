/*
 * One-way cancellation flag: cancel sets it, and nothing in the class clears it again.
 */
package com.beldeto.swdk.utils.coroutine

class CancellationToken {

    private var isCancelledValue: Boolean = false

    val isCancelled: Boolean
        get() = isCancelledValue

    private fun setCancelled(value: Boolean) {
        isCancelledValue = value
    }

    fun cancel() {
        setCancelled(true)
    }
}
