/*
 * Delegates a file-name check to JNIHelper.call4 and returns its result.
 */
package device.probe

import com.beldeto.secure.core.tools.JNIHelper

object NativeFileChecker {
    fun checkNative(fileName: String): Boolean = JNIHelper.call4(fileName)
}
