/*
 * Exposes logger setup, debug-log switching and version lookup from the shared
 * ConfigurationService instance to callers that use AbsSwdkCallback. Both logging calls pass their
 * work and the completion callback to ScopesExt.runOnIO, so their outcome is reported through that
 * callback. getVersion instead returns its result directly and lets ErrorDetailV2 propagate to the
 * caller.
 */
package com.beldeto.swdk.authv2kit.config

import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.service.config.ConfigurationService
import com.beldeto.swdk.authv2kit.base.ScopesExt
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback

class ConfigService {

  private val configService = ConfigurationService.getInstance()

  fun initLogger(
    forceSet: Boolean,
    enableDebug: Boolean,
    logLevelName: String,
    onLogger: AbsSwdkCallback,
    completion: AbsSwdkCallback
  ) {
    ScopesExt.runOnIO(
      {
        configService.initLogger(
          forceSet,
          enableDebug,
          logLevelName
        ) { message ->
          // Each log line is forwarded to the caller without an error
          onLogger(message, null)
        }
      },
      completion
    )
  }

  fun enableDebugLog(
    enabled: Boolean,
    logLevelName: String,
    completion: AbsSwdkCallback
  ) {
    ScopesExt.runOnIO(
      { configService.enableDebugLog(enabled, logLevelName) },
      completion
    )
  }

  @Throws(ErrorDetailV2::class)
  fun getVersion(): String {
    return configService.getVersion()
  }
}
