/*
 * Snapshots the device's Build fields and kernel version as strings when constructed, turning each
 * null field into an empty string.
 */
package app.device

import android.os.Build
import device.probe.SafeRunner
import java.io.File

/**
 * Build properties of the device, read once at construction.
 */
class BuildInfo {
    val model: String = Build.MODEL ?: ""
    val manufacturer: String = Build.MANUFACTURER ?: ""
    val androidVersion: String = Build.VERSION.RELEASE ?: ""
    val sdkVersion: String = Build.VERSION.SDK_INT.toString()
    /**
     * The os.version system property is used when it is set; /proc/version is read only when the
     * property is null, and a failure in either read falls back to the empty string.
     */
    val kernelVersion: String = SafeRunner.runSafely({
        System.getProperty("os.version") ?: File("/proc/version").readText().trim()
    }, "")
    val fingerprint: String = Build.FINGERPRINT ?: ""
    val hardware: String = Build.HARDWARE ?: ""
    val product: String = Build.PRODUCT ?: ""
    val brand: String = Build.BRAND ?: ""
    val host: String = Build.HOST ?: ""
    val display: String = Build.DISPLAY ?: ""
}
