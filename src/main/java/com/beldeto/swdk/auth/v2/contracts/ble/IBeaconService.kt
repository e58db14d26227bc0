/*
 * Declares a beacon contract on IAuthV2Base, with suspending setup and accuracy queries and plain
 * calls for monitoring control.
 */
package com.beldeto.swdk.auth.v2.contracts.ble

import android.app.Application
import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.entities.converted.BeaconV2

interface IBeaconService : IAuthV2Base {

    suspend fun initialize(context: Application)

    suspend fun isEnableAccuracyAuthorization(): Boolean

    fun startMonitoring(isStartRanging: Boolean, isAutoStartBaseOnLocation: Boolean)

    /**
     * The nullable callback receives each result as a Set of BeaconV2.
     */
    fun registerDelegate(isLeasing: Boolean, rangingCallBack: ((Set<BeaconV2>) -> Unit)?)

    fun stopAll()

    fun stopMonitoring()
}
