package com.beldeto.swdk.auth.v2.service.config

import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.config.IConfigService
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import kotlin.coroutines.cancellation.CancellationException

/**
 * Configuration service
 */
class ConfigurationService private constructor() : AuthV2Base() {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    companion object {
        private val instance: ConfigurationService = ConfigurationService()

        fun getInstance(): ConfigurationService {
            return instance
        }
    }

    //Service
    private val configurationService by lazy {
        // Resolved on first use rather than at construction, so the lookup only happens once a
        // method is called.
        service(IConfigService::class)
    }

    /**
     * Set Debug mode
     * @param forceSet Set forced debug mode
     * @param enableDebug Enable debug mode
     * @param logLevelName Log level name
     * @param onLogger Logger
     */
    @Throws(ErrorDetailV2::class, CancellationException::class)
    suspend fun initLogger(
        forceSet: Boolean = false,
        enableDebug: Boolean = false,
        logLevelName: String,
        onLogger: ((String) -> Unit)? = null
    ) {
        // Always passes false as the fourth argument; enableDebugLog is the variant that passes
        // true.
        serviceHandlerAsync {
            configurationService.initLogger(forceSet, enableDebug, logLevelName, false, onLogger)
        }
    }

    /**
     * Set Debug mode
     * @param enabled Enable debug mode
     */
    @Throws(ErrorDetailV2::class, CancellationException::class)
    suspend fun enableDebugLog(enabled: Boolean, logLevelName: String) {
        serviceHandlerAsync {
            // Forces the setting (forceSet is true) and passes no logger callback, unlike
            // initLogger.
            configurationService.initLogger(true, enabled, logLevelName, true)
        }
    }


    @Throws(ErrorDetailV2::class)
    fun getVersion(): String {
        // Runs synchronously through serviceHandle, unlike the suspend methods above, so it can be
        // called outside a coroutine.
        return serviceHandle {
            configurationService.getVersion()
        }
    }
}
