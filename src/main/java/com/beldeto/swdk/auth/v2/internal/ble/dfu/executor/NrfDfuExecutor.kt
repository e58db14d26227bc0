package com.beldeto.swdk.auth.v2.internal.ble.dfu.executor

import com.beldeto.swdk.auth.v2.entities.adapter.IUpdateFirmwareDelegate
import com.beldeto.swdk.auth.v2.entities.adapter.enums.DfuState

internal abstract class NrfDfuExecutor {

    /**
     * Delegates are notified in the set's iteration order; a delegate added twice is kept once.
     */
    var delegates: MutableSet<IUpdateFirmwareDelegate> = mutableSetOf()

    /**
     * Starts the DFU transmission.
     */
    abstract suspend fun start(timeoutSeconds: Int)

    /**
     * Aborts the running DFU transmission.
     */
    abstract suspend fun abort()

    /**
     * Forwards a DFU state change to every delegate.
     */
    protected fun onUploadStateEvent(state: DfuState) {
        delegates.forEach {delegate ->
            delegate.updateStateEvent(state)
        }
    }

    /**
     * Passes the percent through unchanged to every delegate's progress callback; no range check
     * is made here.
     */
    protected fun onUploadProcessEvent(percent: Int) {
        delegates.forEach {delegate ->
            delegate.updateProgressEvent(percent)
        }
    }

}
