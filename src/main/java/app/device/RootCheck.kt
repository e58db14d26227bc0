package app.device

import android.os.Build
import device.probe.NativeFileChecker
import device.probe.SafeRunner

/**
 * True when the build is signed with test keys or an su binary is installed.
 */
class RootCheck {
    val root: Boolean = SafeRunner.runSafely({
        // A null TAGS counts as no test keys.
        Build.TAGS?.contains("test-keys") == true || NativeFileChecker.checkNative("su")
    }, false)
}
