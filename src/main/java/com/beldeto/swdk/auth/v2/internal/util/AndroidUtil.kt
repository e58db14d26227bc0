package com.beldeto.swdk.auth.v2.internal.util

import android.app.Application
import android.provider.Settings
import java.security.MessageDigest

object AndroidUtil {
    /**
     * A 7-byte card UID that stays the same for this app on this device: the first bytes of
     * SHA-256 over the package name and ANDROID_ID.
     */
    fun getCardUid(context: Application): ByteArray {
        // A null ANDROID_ID makes the hash depend on the package name alone.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // Kotlin's toByteArray encodes UTF-8; of the 32 digest bytes the first 7 are kept.
        return MessageDigest.getInstance("SHA-256").digest((context.packageName + androidId).toByteArray()).copyOf(7)
    }
}
