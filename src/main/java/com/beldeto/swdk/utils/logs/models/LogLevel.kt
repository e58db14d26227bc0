package com.beldeto.swdk.utils.logs.models

/**
 *
 * A class that describes the available log levels that can be used to determine the level of debug'ish
 * logs that can be allowed
 */
enum class LogLevel {
    /**
     * Logs everything verbose
     */
    TRACE,

    /**
     * Declaration order sets severity from TRACE up to ERROR, so reordering changes which logs
     * pass.
     */
    DEBUG,

    /**
     * Logs > DEBUG
     */
    INFO,

    /**
     * Logs only warnings, and errors
     */
    WARNING,

    /**
     * Logs everything that is an error
     */
    ERROR,
}
