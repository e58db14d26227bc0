/*
 * Returns the string from JNIHelper.call1, with "" passed as the runSafely default.
 */
package app.device

import com.beldeto.secure.core.tools.JNIHelper
import device.probe.SafeRunner

class HookCheck() {
    fun hookResult(): String {
        return SafeRunner.runSafely({ JNIHelper.call1() }, "")
    }
}
