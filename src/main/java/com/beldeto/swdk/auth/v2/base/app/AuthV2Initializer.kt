package com.beldeto.swdk.auth.v2.base.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.Initializer
import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.base.app.lifecycle.AppLifecycleObserver
import com.beldeto.swdk.auth.v2.internal.hardware.nfc.NfcManager

/**
 * Jetpack Startup runs this before the app's own code; the returned Int carries no meaning and is
 * always 0.
 */
class AuthV2Initializer : Initializer<Int?> {

    override fun create(context: Context): Int {
        // Setup only happens for an Application context; any other context skips it and still
        // returns 0.
        if (context is Application) {

            AuthV2Base().setApplicationContext(context)

            // NfcManager must be initialized before NfcManager.get is used on the next line.
            NfcManager.initialize(context)

            NfcManager.get.registerNfcAdapterChanged(true)

            // From now on the app's resume and pause switch that observation on and off.
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver)

        }
        return 0
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // The process lifecycle must be set up before AppLifecycleObserver is added to it.
        return listOf(ProcessLifecycleInitializer::class.java)
    }
}
