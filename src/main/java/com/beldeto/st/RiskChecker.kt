/*
 * Turns the asynchronous STRisk callback into a suspending Boolean result. checkRisk creates a
 * fresh CompletableDeferred, registers riskCallback on the builder and starts STRisk, then waits
 * until the callback completes it. A caller arriving while a check is pending does not start
 * STRisk again: it waits on the same deferred or takes the result cached from an earlier callback.
 */
package com.beldeto.st

import android.content.Context
import com.beldeto.secure.STRisk
import com.beldeto.secure.STRiskCallback
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

class RiskChecker private constructor() {
    private var deferred: CompletableDeferred<Boolean>? = null
    private val builder = STRisk.Builder()

    // Completes the pending check with true if any risk label is set, false if no labels were reported
    private val riskCallback = object : STRiskCallback {
        override fun onEvent(deviceInfo: JSONObject) {
            val riskNode = deviceInfo.optJSONObject("device_risk_label")
            if (riskNode != null) {
                // Only the string "true", in any letter case, counts as a set label.
                val magisk = riskNode.optString("magisk").toBoolean()
                val root = riskNode.optString("root").toBoolean()
                val hook = riskNode.optString("hook").toBoolean()
                val xposed = riskNode.optString("xposed").toBoolean()
                val hasRisk = magisk || root || hook || xposed

                cachedResult = hasRisk
                // If no deferred exists yet, this falls through to the later complete(false),
                // which then does nothing either.
                if (deferred?.complete(hasRisk) != null) return
            }
            deferred?.complete(false)
        }
    }

    suspend fun checkRisk(context: Context): Boolean {
        if (deferred != null && !deferred!!.isCompleted) {
            // The companion-level cachedResult outlives each deferred, so a pending call can
            // return the previous check's answer without waiting.
            return cachedResult ?: deferred!!.await()
        }
        // A completed deferred is replaced, so each fresh check waits for a new callback.
        if (deferred == null || deferred!!.isCompleted) deferred = CompletableDeferred()

        builder.callback(riskCallback)
        STRisk.initWithOptions(context, builder)
        return deferred?.await() ?: false
    }

    companion object {
        val instance: RiskChecker by lazy { RiskChecker() }
        private var cachedResult: Boolean? = null
    }
}
