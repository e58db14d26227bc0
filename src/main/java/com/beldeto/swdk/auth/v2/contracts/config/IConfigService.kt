package com.beldeto.swdk.auth.v2.contracts.config

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.utils.logs.models.LogLevel

/**
 * Contract for reading the version and setting up logging; it extends IAuthV2Base.
 */
interface IConfigService : IAuthV2Base {
    /**
     * Returns the version.
     */
    fun getVersion(): String

    /**
     * log level name is the name of a [LogLevel] value
     */
    suspend fun initLogger(
        forceSet: Boolean = false,
        enableDebug: Boolean = false,
        logLevelName: String = LogLevel.ERROR.name,
        isChangeEnableDebugLog: Boolean,
        onLogger: ((String) -> Unit)? = null
    )
}
