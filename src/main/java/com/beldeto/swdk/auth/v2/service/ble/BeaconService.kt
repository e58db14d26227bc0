/*
 * Exposes one shared entry point for beacon operations and hands each call to an implementation
 * looked up through AuthV2Base. Every method logs its name and then forwards its arguments
 * unchanged. The two suspend methods, initialize and isEnableAccuracyAuthorization, go through
 * serviceHandlerAsync; the others go through serviceHandle.
 */
package com.beldeto.swdk.auth.v2.service.ble

import android.app.Application

import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.IBeaconService
import com.beldeto.swdk.auth.v2.entities.converted.BeaconV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.utils.logs.Log

class BeaconService private constructor() : AuthV2Base() {
    /**
     * Looked up on first use, not when the singleton is built, so creating instance does not touch
     * the service lookup.
     */
    private val mBeaconImpl: IBeaconService by lazy { AuthV2Base.service(IBeaconService::class) }

    // region Initialization

    @Throws(ErrorDetailV2::class)
    suspend fun initialize(context: Application) {
        Log.d(this, "initialize")
        return serviceHandlerAsync { mBeaconImpl.initialize(context) }
    }

    // endregion

// region Public Methods

    @Throws(ErrorDetailV2::class)
    fun registerDelegate(
        isLeashing: Boolean,
        rangingCallBack: (Set<BeaconV2>) -> Unit
    ) {
        Log.d(this, "registerDelegate")
        return serviceHandle { mBeaconImpl.registerDelegate(isLeashing, rangingCallBack) }
    }

    @Throws(ErrorDetailV2::class)
    fun startMonitoring(isStartRanging: Boolean, isAutoStartBaseOnLocation: Boolean) {
        // The log records both flags so monitoring and ranging combinations can be traced.
        Log.d(
            this,
            "startMonitoring isStartRanging $isStartRanging | isAutoStartBaseOnLocation $isAutoStartBaseOnLocation "
        )
        return serviceHandle {
            mBeaconImpl.startMonitoring(
                isStartRanging,
                isAutoStartBaseOnLocation
            )
        }
    }

    @Throws(ErrorDetailV2::class)
    fun stopMonitoring() {
        Log.d(this, "stopMonitoring")
        return serviceHandle { mBeaconImpl.stopMonitoring() }
    }

    @Throws(ErrorDetailV2::class)
    suspend fun isEnableAccuracyAuthorization(): Boolean {
        Log.d(this, "isEnableAccuracyAuthorization")
        // Returns the implementation's Boolean as passed back by serviceHandlerAsync.
        return serviceHandlerAsync { mBeaconImpl.isEnableAccuracyAuthorization() }
    }

    @Throws(ErrorDetailV2::class)
    fun stopAll() {
        Log.d(this, "stopAll")
        return serviceHandle { mBeaconImpl.stopAll() }
    }

// endregion

    companion object {
        /**
         * The private constructor makes this the only instance.
         */
        val instance: BeaconService = BeaconService()
    }
}
