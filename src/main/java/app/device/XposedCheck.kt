package app.device

import device.probe.SafeRunner

/**
 * True when the Xposed bridge is loadable or an Xposed/LSPosed frame is on the current stack.
 */
class XposedCheck {
    val xposed: Boolean = SafeRunner.runSafely({
        // Wrapped separately so that a missing class does not skip the stack check.
        val loadable = SafeRunner.runSafely({
            // initialize = false keeps the class's static initialiser from running.
            Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader())
            true
        }, false)
        // Only the frames of the constructing thread at construction time are seen.
        loadable || Throwable().stackTrace.any {
            it.className.startsWith("de.robv.android.xposed") || it.className.startsWith("org.lsposed")
        }
    }, false)
}
