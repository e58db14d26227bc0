/*
 * Reports detection when the native file check for "magisk" or JNIHelper.call3 returns true; a
 * found file skips the JNI call.
 */
package app.device

import com.beldeto.secure.core.tools.JNIHelper
import device.probe.NativeFileChecker

class MagiskCheck {
    private fun isMagiskFilePresent(): Boolean {
        return NativeFileChecker.checkNative("magisk")
    }

    private fun isNativeDetected(): Boolean {
        return JNIHelper.call3()
    }

    fun isDetected(): Boolean {
        return isMagiskFilePresent() || isNativeDetected()
    }

}
