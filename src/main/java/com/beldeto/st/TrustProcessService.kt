/*
 * Gives callback-style callers the shared risk check, running the suspending checkRisk through
 * AsyncActionRunner and passing its Boolean to completion.
 */
package com.beldeto.st

import android.content.Context
import callbacks.AsyncActionRunner
import com.beldeto.st.wrapper.STCallBack

class TrustProcessService {
    private val checker = RiskChecker.instance

    fun check(context: Context, completion: STCallBack) {
        AsyncActionRunner.runAction(
            action = { checker.checkRisk(context) },
            completion = completion
        )
    }
}
