/*
 * Checks two ConfigService calls. initLogger hooks the shared Log so that lines at or above the
 * named level reach the onLogger callback and lower ones are dropped. getVersion joins the build
 * constants into one version string.
 */
package com.beldeto.swdk.authv2kit.config

import com.beldeto.swdk.authv2kit.ble.Recorder
import com.beldeto.swdk.authv2kit.ble.kit
import com.beldeto.swdk.utils.logs.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BuildKonfig

@RunWith(RobolectricTestRunner::class)
class ConfigServiceTest {

    @Test
    fun initLoggerSendsLinesAtOrAboveTheLevelToOnLogger() {
        val lines = Recorder()
        // kit waits on the completion, so the logger is in place before the Log calls below; lines
        // is only handed over here.
        kit { ConfigService().initLogger(forceSet = true, enableDebug = true, logLevelName = "INFO", onLogger = lines, completion = it) }

        Log.i(this, "an info line")
        Log.d(this, "a debug line")

        assertTrue(lines.values.any { "an info line" in it.toString() })
        assertTrue(lines.values.none { "a debug line" in it.toString() })
    }

    @Test
    fun getVersionGivesTheSdkVersionWithItsBuildHash() {
        // The expected form is VERSION.BUILD(HASH). For example, 1.2 with build 7 and hash ab
        // gives "1.2.7(ab)".
        assertEquals(
            "${BuildKonfig.VERSION_SWDK}.${BuildKonfig.VERSION_SWDK_BUILD}(${BuildKonfig.GIT_HASH})",
            ConfigService().getVersion()
        )
    }
}
