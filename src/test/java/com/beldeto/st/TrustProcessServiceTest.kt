/*
 * Checks TrustProcessService's answer on the default Robolectric build and again after the build
 * tags are set to test-keys. Each answer must be delivered on the main looper.
 */
package com.beldeto.st

import android.app.Application
import android.os.Looper
import com.beldeto.st.wrapper.STCallBack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrustProcessServiceTest {
    /** Answers of one check: the result, and whether it came on the main thread. */
    private fun check(): Pair<Boolean?, Boolean> {
        var result: Boolean? = null
        var onMain = false
        TrustProcessService().check(RuntimeEnvironment.getApplication(), object : STCallBack() {
            override fun invoke(answer: Boolean) {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                result = answer
            }
        })
        // The answer arrives through the main looper, so the looper is idled every 20 ms until the
        // callback sets result. After ten seconds the loop gives up and returns a null result.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return Pair(result, onMain)
    }

    @Test
    fun cleanDeviceAnswersFalseThenTestKeysAnswerTrue() {
        assertEquals(Pair(false, true), check())

        ShadowBuild.setTags("test-keys")
        assertEquals(Pair(true, true), check())
    }
}
