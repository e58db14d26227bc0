package com.beldeto.swdk.utils.permission.base

import android.content.Context
import android.content.pm.PackageManager

object PermissionHelper {
    /**
     * Returns those of the given permissions that the app does not hold.
     */
    fun permissionsNotGranted(context: Context, vararg permissions: String): List<String> =
        permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
}
