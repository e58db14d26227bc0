/*
 * BLE hardware that takes its UID from the card UID stored for the app. It never reports setting
 * changes.
 */
package com.beldeto.swdk.auth.v2.internal.hardware.ble

import android.app.Application
import com.beldeto.swdk.auth.v2.internal.hardware.IHardware
import com.beldeto.swdk.auth.v2.internal.util.AndroidUtil

class BleManager(private val context: Application) : IHardware {
    override fun getUid(): ByteArray {
        return AndroidUtil.getCardUid(context)
    }

    /**
     * The callback is never invoked.
     */
    override fun onSystemSettingChanged(enabled: (Boolean) -> Unit) {
       //không có cài đặt
    }
}
