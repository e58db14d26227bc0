/*
 * Hardware source that supplies a UID and reports enable/disable changes.
 */
package com.beldeto.swdk.auth.v2.internal.hardware

interface IHardware {
    fun getUid(): ByteArray
    fun onSystemSettingChanged(enabled: (Boolean) -> Unit)
}
