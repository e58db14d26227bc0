/*
 * Combines a Java debugger check with JNIHelper.call0 by bitwise or, so a connected debugger
 * always sets bit 0 of the result.
 */
package app.device

import android.os.Debug
import com.beldeto.secure.core.tools.JNIHelper
import device.probe.SafeRunner

class DebugInfo {
    fun debugFlags(): Int {
        val javaFlag: Int = if (Debug.isDebuggerConnected()) {
            1
        } else {
            0
        }
        val nativeFlag: Int = SafeRunner.runSafely({ JNIHelper.call0() }, 0)
        return javaFlag or nativeFlag
    }


}
