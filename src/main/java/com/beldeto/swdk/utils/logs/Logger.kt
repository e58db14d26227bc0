package com.beldeto.swdk.utils.logs

import io.github.aakira.napier.Antilog
import io.github.aakira.napier.LogLevel

/**
 * Default log sink: writes each line to the console (logcat on a device) and takes Napier's output.
 */
class Logger : Antilog() {
    fun log(message: String, tag: String) {
        // An empty tag prints the message alone.
        println(if (tag.isEmpty()) message else "$tag: $message")
    }

    /**
     * E.g. "main(2)".
     */
    fun nativeThread(): Any? = Thread.currentThread().let { "${it.name}(${it.id})" }

    override fun performLog(priority: LogLevel, tag: String?, throwable: Throwable?, message: String?) {
        // Message and stack trace go on separate lines; with neither, an empty line is logged.
        log(listOfNotNull(message, throwable?.stackTraceToString()).joinToString("\n"), tag ?: "")
    }
}
