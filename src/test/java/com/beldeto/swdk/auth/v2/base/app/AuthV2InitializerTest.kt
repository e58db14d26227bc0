/*
 * Checks that the androidx startup provider starts the SDK, with Base.context set to the
 * application. It then checks that NfcManager's adapter-state observation follows the process
 * lifecycle. Broadcasts reach onSystemSettingChanged while an activity is in the foreground, stop
 * reaching it after the activity stops, and reach it again after it resumes.
 */
package com.beldeto.swdk.auth.v2.base.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.startup.InitializationProvider
import com.beldeto.swdk.auth.v2.internal.hardware.nfc.NfcManager
import com.beldeto.swdk.base.Base
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class AuthV2InitializerTest {

    @Test
    fun startupProviderStartsTheSdkAndTheAppLifecycleSwitchesNfcObservation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        // NfcManager keeps the first Application it is given; this test starts from none
        NfcManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

        // Creating InitializationProvider under this authority runs the startup initializers, as
        // at process start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.beldeto.access.droid.androidx-startup")

        assertSame(app, Base.context.applicationContext)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        assertTrue(NfcManager.get.isNfcEnabled())
        val states = mutableListOf<Boolean>()
        NfcManager.get.onSystemSettingChanged { states.add(it) }
        fun adapterTurned(state: Int) {
            app.sendBroadcast(Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, state))
            // Receivers run on the main looper, so the looper is idled before states is read.
            shadowOf(Looper.getMainLooper()).idle()
        }
        adapterTurned(NfcAdapter.STATE_OFF)
        // distinct lets one broadcast be reported more than once without failing the check.
        assertEquals(listOf(false), states.distinct())

        // the app goes to the background: the process lifecycle pauses and the observation stops
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        activity.pause().stop()
        // The process lifecycle reports the stop only after a delay, so the looper is advanced a
        // full second to let that event run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Cleared after the stop, so only the broadcast below can add to it.
        states.clear()
        adapterTurned(NfcAdapter.STATE_ON)
        assertEquals(emptyList<Boolean>(), states)

        // back in the foreground it observes again
        activity.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        adapterTurned(NfcAdapter.STATE_ON)
        assertEquals(listOf(true), states.distinct())
    }
}
