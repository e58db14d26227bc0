/*
 * Holds one shared ConfigServiceImpl that sets up the Log utility and reports the base version.
 * initLogger builds a LogEntity from the caller's flags and level name, or leaves it at defaults,
 * installs it with Log.setLogEntity, and only afterwards may initialize Log with a callback that
 * forwards each message to onLogger.
 */
package com.beldeto.swdk.auth.v2.implementations.config

import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.config.IConfigService
import com.beldeto.swdk.base.Base
import com.beldeto.swdk.utils.logs.Log
import com.beldeto.swdk.utils.logs.models.LogEntity
import com.beldeto.swdk.utils.logs.models.LogLevel

class ConfigServiceImpl private constructor() :
    AuthV2Base(),
    IConfigService {
    companion object {
        /**
         * Created eagerly with the companion, and the private constructor keeps it the only
         * instance.
         */
        private val instance = ConfigServiceImpl()

        fun getInstance(): ConfigServiceImpl = instance
    }

    override suspend fun initLogger(
        forceSet: Boolean,
        enableDebug: Boolean,
        logLevelName: String,
        isChangeEnableDebugLog: Boolean,
        onLogger: ((String) -> Unit)?,
    ) {
        initInstanceOnBothThread {
            val entity =
                if (forceSet) {
                    LogEntity().apply {
                        writeLogEnabled = enableDebug
                        showThreadInfo = enableDebug
                        isDebugLogEnabled = enableDebug
                        logLevel = convert(logLevelName)
                    }
                } else {
                    LogEntity()
                }
            Log.setLogEntity(entity)

            // With isChangeEnableDebugLog true, only the entity is replaced, and onLogger goes
            // unused.
            if (!isChangeEnableDebugLog) {
                Log.initialize { msg ->
                    onLogger?.invoke(msg)
                }
            }
        }
    }

    /**
     * Builds a new Base on every call to read baseVersion.
     */
    override fun getVersion(): String = Base().baseVersion

    // Maps a log level name to a LogLevel name; unknown names fall back to TRACE.
    internal fun convert(logLevelName: String): String =
        when (logLevelName.uppercase()) {
            "OFF" -> LogLevel.ERROR.name
            "DEBUG" -> LogLevel.DEBUG.name
            "INFO" -> LogLevel.INFO.name
            "WARNING" -> LogLevel.WARNING.name
            "ERROR" -> LogLevel.ERROR.name
            else -> LogLevel.TRACE.name
        }
}
