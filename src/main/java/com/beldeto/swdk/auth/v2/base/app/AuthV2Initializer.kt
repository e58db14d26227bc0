package com.beldeto.swdk.auth.v2.base.app

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.beldeto.swdk.auth.v2.base.AuthV2Base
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

        }
        return 0
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // No dependencies on other libraries.
        return emptyList()
    }
}
