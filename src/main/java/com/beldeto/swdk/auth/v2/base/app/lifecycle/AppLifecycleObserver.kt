package com.beldeto.swdk.auth.v2.base.app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.beldeto.swdk.auth.v2.internal.hardware.nfc.NfcManager
import com.beldeto.swdk.utils.logs.Log

/**
 * An object that observes the lifecycle of the application.
 *
 * This observer is responsible for:
 *  - Monitoring the lifecycle state of the app (created, started, resumed, etc.).
 *  - Registering and unregistering NFC adapter change handling based on the app's lifecycle state.
 *  - Logging lifecycle events.
 *
 * It utilizes [NfcManager] for NFC-related operations.
 */
object AppLifecycleObserver : LifecycleEventObserver {

    private const val TAG = "AppLifecycleObserver"

    /**
     * Callback function that is invoked whenever the lifecycle state of the app changes.
     *
     * @param source The LifecycleOwner whose lifecycle state has changed.
     * @param event The lifecycle event that occurred.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_RESUME and ON_PAUSE change state; the other events are only logged.
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Application is being created.
                Log.d(TAG, "ON_CREATE")
            }

            Lifecycle.Event.ON_START -> {
                // The application is visible and about to come to the foreground.
                Log.d(TAG, "ON_START")
            }

            Lifecycle.Event.ON_RESUME -> {
                // The application is in the foreground and the user can interact with it.
                NfcManager.get.registerNfcAdapterChanged(true)
            }

            Lifecycle.Event.ON_PAUSE -> {
                // The application is about to go to the background.
                NfcManager.get.registerNfcAdapterChanged(false)
            }

            Lifecycle.Event.ON_STOP -> {
                // The application is no longer visible to the user.
                Log.d(TAG, "ON_STOP")
            }

            Lifecycle.Event.ON_DESTROY -> {
                // The application is being shut down.
                Log.d(TAG, "ON_DESTROY")
            }

            // A LifecycleEventObserver is not normally handed ON_ANY, so this branch exists only
            // to keep the when exhaustive.
            Lifecycle.Event.ON_ANY -> {
                // This event is triggered for any lifecycle event change.
                Log.d(TAG, "ON_ANY")
            }
        }
    }
}
