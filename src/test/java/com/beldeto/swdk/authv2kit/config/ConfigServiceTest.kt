package com.beldeto.swdk.authv2kit.config

import android.os.Looper
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2
import com.beldeto.swdk.utils.logs.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.BuildKonfig

@RunWith(RobolectricTestRunner::class)
class ConfigServiceTest {

    /** Records what the kit hands to a one-value callback. */
    private class Recorder : AbsSwdkCallback() {
        val values = mutableListOf<Any?>()
        override fun <T1> invoke(data: T1, errorDetail: ErrorDetailV2?) {
            values.add(errorDetail ?: data)
        }
        override fun <T1, T2> invoke(t1: T1, t2: T2, swdkKitError: ErrorDetailV2?) = Unit
        override fun <T1, T2, T3> invoke(t1: T1, t2: T2, t3: T3, swdkKitError: ErrorDetailV2?) = Unit
        override fun invoke() = Unit
    }

    @Test
    fun initLoggerSendsLinesAtOrAboveTheLevelToOnLogger() {
        val lines = Recorder()
        val completion = Recorder()
        ConfigService().initLogger(forceSet = true, enableDebug = true, logLevelName = "INFO", onLogger = lines, completion = completion)
        for (i in 0 until 200) {
            if (completion.values.isNotEmpty()) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, completion.values.size)

        Log.i(this, "an info line")
        Log.d(this, "a debug line")

        assertTrue(lines.values.any { "an info line" in it.toString() })
        assertTrue(lines.values.none { "a debug line" in it.toString() })
    }

    @Test
    fun getVersionGivesTheSdkVersionWithItsBuildHash() {
        assertEquals(
            "${BuildKonfig.VERSION_SWDK}.${BuildKonfig.VERSION_SWDK_BUILD}(${BuildKonfig.GIT_HASH})",
            ConfigService().getVersion()
        )
    }
}
