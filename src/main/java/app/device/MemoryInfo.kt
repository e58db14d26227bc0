package app.device

import android.app.ActivityManager
import android.os.Environment
import android.os.StatFs
import device.probe.SafeRunner

/**
 * RAM from ActivityManager and storage of the data partition, in bytes; 0 where a read fails.
 */
class MemoryInfo(activityManager: ActivityManager) {
    /**
     * Null when getMemoryInfo fails, which makes both RAM values 0.
     */
    private val memory = SafeRunner.runSafely({
        ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
    }, null)
    private val stat = SafeRunner.runSafely({ StatFs(Environment.getDataDirectory().path) }, null)

    val totalMemory: Long = memory?.totalMem ?: 0L
    val availableMemory: Long = memory?.availMem ?: 0L
    /**
     * The StatFs getters are wrapped again so that a failing read gives 0 instead of failing
     * construction.
     */
    val totalStorage: Long = SafeRunner.runSafely({ stat?.totalBytes ?: 0L }, 0L)
    val availableStorage: Long = SafeRunner.runSafely({ stat?.availableBytes ?: 0L }, 0L)
}
