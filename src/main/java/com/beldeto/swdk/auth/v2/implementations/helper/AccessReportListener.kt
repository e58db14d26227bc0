/*
 * Adapts an optional no-argument callback into a two-byte listener that ignores both bytes.
 */
package com.beldeto.swdk.auth.v2.implementations.helper

internal class AccessReportListener(private val accessReport: (() -> Unit)?) : (Byte, Byte) -> Unit {

    override fun invoke(status: Byte, successCode: Byte) {
        accessReport?.invoke()
    }
}
