package com.beldeto.swdk.utils.logs

import com.beldeto.swdk.base.AppMode
import com.beldeto.swdk.base.Base
import com.beldeto.swdk.base.extensions.StringExt
import com.beldeto.swdk.desfire.logger.DesfireLogger
import com.beldeto.swdk.utils.logs.models.LogEntity
import com.beldeto.swdk.utils.logs.models.LogLevel
import doist.x.normalize.Form
import doist.x.normalize.normalize
import io.github.aakira.napier.Napier
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

open class Log : Base() {
    companion object {
        private const val TIME_DIFF_LIST_LIMIT = 10

        private var onLogger: ((String) -> Unit)? = null
        private var logEntity = LogEntity()
        private val debugAntiLog = Logger()
        private val uuidListTimeTrack = mutableMapOf<String, Instant>()

        private fun doInitialize() {
            setAntiLog()
        }

        /**
         * Sets only the file sink and leaves any onLogger set by the other overload in place.
         */
        fun initialize(
            fileWriter: ((
                directory: String,
                fileName: String,
                content: String
            ) -> Unit)? = null
        ) {
            LogWriter.onFileWrite = fileWriter
            doInitialize()
        }

        /**
         * Initializes the logger.
         *
         * @param onLoggerContent the implementation of the logger, which receives each string to be logged.
         */
        fun initialize(
            onLoggerContent: ((String) -> Unit)? = null
        ) {
            onLogger = onLoggerContent
            doInitialize()
        }

        /**
         * @param logEntity LogEntity that contains all the data about the log configurations
         */
        fun setLogEntity(logEntity: LogEntity) {
            this.logEntity = logEntity
        }

        private fun writeLogToFile(message: String) {
            if (!logEntity.writeLogEnabled) return
            LogWriter.write(message)
        }

        private fun getTag(instance: Any): String {
            // Falls back to toString() for classes with no qualified name, such as anonymous or
            // local ones.
            return if (instance is String) instance else instance::class.qualifiedName ?: instance.toString()
        }

        // Milliseconds since the previous log for this uuid; only the latest TIME_DIFF_LIST_LIMIT uuids are tracked.
        private fun calTimeDiff(uuid: String): Long {
            val currentPoint = Clock.System.now()
            return if (uuidListTimeTrack.containsKey(uuid)) {
                val lastPoint = uuidListTimeTrack[uuid]
                uuidListTimeTrack[uuid] = currentPoint
                (currentPoint - lastPoint!!).inWholeMilliseconds
            } else {
                uuidListTimeTrack[uuid] = currentPoint
                // The map is insertion-ordered, so the first entry is the uuid tracked longest.
                // Updating an existing uuid does not move it, so eviction follows first sight
                // rather than last use.
                if (uuidListTimeTrack.size > TIME_DIFF_LIST_LIMIT) {
                    val firstEntry = uuidListTimeTrack.entries.first()
                    uuidListTimeTrack.remove(firstEntry.key)
                }
                // A uuid that is new or was evicted reports 0ms, not the time since its earlier
                // log.
                0
            }
        }

        private fun isWithoutLog(level: LogLevel): Boolean {
            // Both gates apply: debug logging must be enabled and the level must reach the
            // configured minimum.
            return !logEntity.isDebugLogEnabled || level < getLogLevel()
        }

        private fun doLog(level: LogLevel, instance: Any, message: String) {
            if (isWithoutLog(level)) return
            val tag = getTag(instance)
            log(level, tag, message)
        }

        private fun doLog(level: LogLevel, instance: Any, message: String, bleGuid: String) {
            if (isWithoutLog(level)) return
            val tag = getTag(instance)
            var text = message
            // The uuid prefix is added only for guids longer than five characters; shorter ones
            // log the bare message.
            if (bleGuid.isNotEmpty() && bleGuid.length > 5) {
                val sessionId = DesfireLogger.getSessionId(bleGuid)
                text = DesfireLogger.buildUuidWithSessionId(bleGuid)
                // Without a session id there is no elapsed time, and calTimeDiff is not called, so
                // its tracking map is left untouched.
                text = if (sessionId.isEmpty()) "$text - $message" else {
                    "$text(${calTimeDiff(bleGuid)}ms) - $message"
                }
            }
            log(level, tag, text)
        }

        /**
         * Logs a debug-level message besides the tag.
         *
         * @param tag The tag to be used for the log.
         * @param message The message to be logged.
         * @param bleGuid The unique identifier for the client
         */
        fun v(tag: String, message: String, bleGuid: String) {
            doLog(LogLevel.DEBUG, tag, message, bleGuid)
        }

        fun v(instance: Any, message: String) {
            doLog(LogLevel.TRACE, instance, message)
        }

        fun v(instance: Any, message: String, bleGuid: String) {
            doLog(LogLevel.TRACE, instance, message, bleGuid)
        }

        /**
         * Logs a debug message besides the tag.
         *
         * @param tag The tag to be used for the log.
         * @param message The message to be logged.
         */
        fun d(tag: String, message: String) {
            doLog(LogLevel.DEBUG, tag, message)
        }

        fun d(instance: Any, message: String) {
            doLog(LogLevel.DEBUG, instance, message)
        }

        fun d(instance: Any, message: String, bleGuid: String) {
            doLog(LogLevel.DEBUG, instance, message, bleGuid)
        }

        /**
         * Logs an info message besides the tag.
         *
         * @param tag The tag to be used for the log.
         * @param message The message to be logged.
         */
        fun i(tag: String, message: String) {
            doLog(LogLevel.INFO, tag, message)
        }

        fun i(instance: Any, message: String) {
            doLog(LogLevel.INFO, instance, message)
        }

        /**
         * Logs a warning message besides the tag.
         *
         * @param tag The tag to be used for the log.
         * @param message The message to be logged.
         */
        fun w(tag: String, message: String) {
            doLog(LogLevel.WARNING, tag, message)
        }

        fun w(instance: Any, message: String) {
            doLog(LogLevel.WARNING, instance, message)
        }

        /**
         * Logs an error message besides the tag.
         *
         * @param tag The tag to be used for the log.
         * @param message The message to be logged.
         */
        fun e(tag: String, message: String) {
            doLog(LogLevel.ERROR, tag, message)
        }

        fun e(instance: Any, message: String) {
            doLog(LogLevel.ERROR, instance, message)
        }

        /**
         * Logs a message at a certain level.
         *
         * @param priority The log level.
         * @param tag The tag to be used for the log.
         * @param message The message to be logged.
         */
        private fun log(priority: LogLevel, tag: String?, message: String) {
            val logTag = tag?.let { StringExt.trimPackageName(it) }
            // NFD splits accented characters into base letter plus combining mark before "$" and
            // "@" are removed from the whole line, tag included.
            val logMessage = "|$priority|$logTag: $message"
                .normalize(Form.NFD)
                .replace("$", "")
                .replace("@", "")
            // A supplied onLogger replaces the default logger entirely; the two never both receive
            // a line.
            onLogger?.invoke(logMessage) ?: debugAntiLog.log(logMessage, "")
            // File output is skipped in Testing mode even when writeLogEnabled is true.
            if (context.appMode != AppMode.Testing) writeLogToFile(logMessage)
        }

        private fun setAntiLog() {
            // Routes Napier output through the same Logger instance used as the fallback sink
            // here.
            Napier.base(debugAntiLog)
        }

        private fun getLogLevel(): LogLevel {
            // The configured level is looked up by enum name on every log call, so a name that
            // matches no LogLevel makes valueOf throw.
            return LogLevel.valueOf(logEntity.logLevel)
        }

        fun nativeThread(): Any? {
            return debugAntiLog.nativeThread()
        }
    }
}
