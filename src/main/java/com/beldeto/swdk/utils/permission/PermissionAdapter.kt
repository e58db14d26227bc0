package com.beldeto.swdk.utils.permission

import android.Manifest
import com.beldeto.swdk.base.BaseContext
import com.beldeto.swdk.utils.base.ISharingBase
import com.beldeto.swdk.utils.permission.base.PermissionHelper

/**
 * Location permission state of the app; on Android the in-use and always requests belong to the
 * app itself, so only the granted check is answered here.
 */
class PermissionAdapter(private val context: BaseContext) : ISharingBase {

    /**
     * This adapter serves Android only.
     */
    fun isIOS(): Boolean = false

    /**
     * True when fine or coarse location is granted; false without an application context.
     */
    fun isLocationPermissionGranted(): Boolean {
        val appContext = context.applicationContext ?: return false
        // Fewer than two of the two permissions denied means at least one is granted.
        return PermissionHelper.permissionsNotGranted(
            appContext,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).size < 2
    }

    /**
     * No separate always check here, so it gives the same answer as the granted check.
     */
    fun isAlwaysLocationPermissionGranted(): Boolean = isLocationPermissionGranted()

    /**
     * Does not prompt; returns the current state.
     */
    suspend fun requestInUseLocationPermission(): Boolean = isLocationPermissionGranted()
}
