/*
 * Decides once, at construction, whether the device looks like an emulator by testing
 * build-property strings and checking for the qemu pipe device file.
 */
package app.device

import android.os.Build
import device.probe.SafeRunner
import java.io.File

/**
 * True when the build properties name an emulator image or the emulator's qemu pipe exists.
 */
class EmulatorCheck {
    val emulator: Boolean = SafeRunner.runSafely({
        val fingerprint = Build.FINGERPRINT ?: ""
        val model = Build.MODEL ?: ""
        val hardware = Build.HARDWARE ?: ""
        // One match is enough, but the brand and device prefixes count only together; the file
        // check runs only when every string test has failed, because || stops at the first true.
        fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for") || model.startsWith("sdk_gphone")
                || Build.MANUFACTURER?.contains("Genymotion") == true
                || hardware == "goldfish" || hardware == "ranchu"
                || (Build.BRAND?.startsWith("generic") == true && Build.DEVICE?.startsWith("generic") == true)
                || File("/dev/qemu_pipe").exists()
    }, false)
}
