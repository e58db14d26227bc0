/*
 * Wraps Android NFC for the SDK: it switches the HceService component on or off, reports adapter
 * and component state, and relays adapter on/off broadcasts to one callback. A single process-wide
 * instance is created by initialize and read through get. The callback set by
 * onSystemSettingChanged only fires while the receiver is registered through
 * registerNfcAdapterChanged(true), and unregistering uses the same receiver object.
 */
package com.beldeto.swdk.auth.v2.internal.hardware.nfc

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.cardemulation.CardEmulation

import com.beldeto.swdk.auth.v2.internal.desfire.HceService
import com.beldeto.swdk.auth.v2.internal.hardware.IHardware
import com.beldeto.swdk.auth.v2.internal.util.AndroidUtil
import com.beldeto.swdk.utils.logs.Log

internal class NfcManager private constructor(val context: Application) :
    IHardware {
    /**
     * Holds only the latest callback; the empty default drops events that arrive before one is
     * set.
     */
    private var onSettingChanged: (Boolean) -> Unit = {}
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED == action) {
                // A broadcast without the extra defaults to STATE_OFF and so reports false; the
                // transitional states are only logged and never reach the callback.
                when (intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)) {
                    NfcAdapter.STATE_OFF -> {
                        onSettingChanged.invoke(false)
                    }

                    NfcAdapter.STATE_ON -> {
                        onSettingChanged.invoke(true)
                    }

                    NfcAdapter.STATE_TURNING_ON -> {
                        Log.d("NfcAdapter", "STATE_TURNING_ON")
                    }

                    NfcAdapter.STATE_TURNING_OFF -> {
                        Log.d("NfcAdapter", "STATE_TURNING_OFF")
                    }
                }
            }
        }
    }

    /**
     * Persists the component state with DONT_KILL_APP so the app keeps running, then returns the
     * state read back by isHceEnabled rather than the requested value. When disabling, it also
     * removes the service's dynamically registered AIDs in CATEGORY_OTHER; on a device with no NFC
     * adapter it returns false at that point, after the component has already been disabled.
     */
    fun enableHce(enabled: Boolean): Boolean {
        val pm: PackageManager = context.packageManager
        val componentName = ComponentName(context, HceService::class.java)

        // Enable or disable the component
        pm.setComponentEnabledSetting(
            componentName,
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )

        // Remove all AIDs registered if disabling
        if (!enabled) {
            val componentName = ComponentName(context, HceService::class.java)
            val nfcAdapter = NfcAdapter.getDefaultAdapter(context) ?: return false

            val cardEmulation = CardEmulation.getInstance(nfcAdapter)
            cardEmulation.removeAidsForService(
                componentName,
                CardEmulation.CATEGORY_OTHER
            )
        }

        return isHceEnabled()
    }

    /**
     * True only for an explicit ENABLED setting; the default state from the manifest compares
     * unequal and yields false.
     */
    fun isHceEnabled(): Boolean {
        val pm: PackageManager = context.packageManager
        val componentName = ComponentName(context, HceService::class.java)
        return pm.getComponentEnabledSetting(componentName) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }

    fun isNfcEnabled(): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context) ?: return false
        // Any exception from the adapter query counts as disabled.
        return runCatching { nfcAdapter.isEnabled }.getOrDefault(false)
    }

    override fun onSystemSettingChanged(enabled: (Boolean) -> Unit) {
        onSettingChanged = enabled
    }

    override fun getUid(): ByteArray = AndroidUtil.getCardUid(context)

    internal fun registerNfcAdapterChanged(enabled: Boolean) {
        // Devices without NFC skip both registration and unregistration.
        if (NfcAdapter.getDefaultAdapter(context) == null) {
            return
        }
        if (enabled) {
            val filter = IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            context.registerReceiver(this.mReceiver, filter)
        } else {
            context.unregisterReceiver(this.mReceiver)
        }
    }

    companion object {
        /**
         * Throws IllegalStateException with this message until initialize has run.
         */
        val get: NfcManager get() = checkNotNull(instance) { "NfcManager does not initialized" }
        private var instance: NfcManager? = null
        /**
         * Later calls are ignored, so the first Application passed in is kept.
         */
        internal fun initialize(context: Application) {
            if (instance == null) {
                instance = NfcManager(context)
            }
        }
    }
}
