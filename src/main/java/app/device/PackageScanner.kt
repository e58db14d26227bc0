/*
 * Splits installed packages into system and other app names once, at construction, and exposes
 * each group as a comma-joined string. A package counts as system when it has the system flag or
 * the updated-system-app flag.
 */
package app.device

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import device.probe.SafeRunner

class PackageScanner(packageManager: PackageManager) {
    /**
     * A set, so names added by both scans below appear only once; appPackages is a list.
     */
    private val systemPackages = mutableSetOf<String>()
    private val appPackages = mutableListOf<String>()

    init {
        SafeRunner.runSafely({
            packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES)
                .filter { isSystemOrUpdated(it) }
                .map { systemPackages.add(it.packageName) }

            packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
                .forEach { pack ->
                    if (isSystemOrUpdated(pack)) {
                        systemPackages.add(pack.packageName)
                    } else {
                        appPackages.add(pack.packageName)
                    }
                }
            Pair(systemPackages, appPackages)
        })
    }

    fun joinedSystemApps(): String = TextUtils.join(",", systemPackages)
    fun joinedApps(): String = TextUtils.join(",", appPackages)

    private fun isSystemOrUpdated(packageInfo: PackageInfo): Boolean {
        // The !! throws NullPointerException for a package without applicationInfo, which ends the
        // scan with whatever was collected so far.
        val flags = packageInfo.applicationInfo!!.flags
        // Infix and binds tighter than ==, so each side tests a single flag bit.
        return flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM
                || flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
    }
}
