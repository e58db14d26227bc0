/*
 * Reports CPU details. Core count and ABIs come straight from the runtime and Build. The
 * constructor parses /proc/cpuinfo into the shared CpuInfoStore.map, which hardware() and
 * processor() read, so a CpuInfo must be constructed before they can return anything but "".
 */
package app.device

import android.os.Build
import android.text.TextUtils
import device.probe.PropertyFileReader
import device.probe.SafeRunner

class CpuInfo {
    init {
        SafeRunner.runSafely({
            CpuInfoStore.map = PropertyFileReader.readKeyValues(
                "/proc/cpuinfo",
                CpuInfoStore.keys,
                ": "
            )
        })
    }

    fun coreCount(): String = SafeRunner.runSafely({
        "${Runtime.getRuntime().availableProcessors()}"
    }, "")

    fun supportedAbis(): String =
        SafeRunner.runSafely({ TextUtils.join(",", Build.SUPPORTED_ABIS) }, "")

    fun hardware(): String =
        SafeRunner.runSafely({ CpuInfoStore.map[CpuInfoStore.keys[1]] ?: "" }, "")
    fun processor(): String =
        SafeRunner.runSafely({ CpuInfoStore.map[CpuInfoStore.keys[0]] ?: "" }, "")
}
