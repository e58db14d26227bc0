/*
 * Exposes the internal beacon service to callers that use callbacks. Each method forwards to one
 * service object read at construction; all except registerDelegate run that call inside
 * ScopesExt.runOnIO and pass the caller's AbsSwdkCallback along as its completion.
 * registerDelegate calls straight through and converts each ranged set of beacons into a
 * BeaconWrapper for its callback.
 */
package com.beldeto.swdk.authv2kit.ble

import android.app.Application
import android.content.Context

import com.beldeto.swdk.auth.v2.entities.converted.BeaconV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.authv2kit.base.ScopesExt
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.authv2kit.wrapper.entities.BeaconWrapper
import com.beldeto.swdk.auth.v2.service.ble.BeaconService as InternalBeaconService

class BeaconService {
    /**
     * Read once when this wrapper is created; every method below calls this same object.
     */
    private val beaconService = InternalBeaconService.instance

    fun initialize(
        context: Context,
        completion: AbsSwdkCallback
    ) {
        // The applicationContext cast runs inside the IO action, so a cast failure occurs there
        // rather than on the calling thread.
        ScopesExt.runOnIO(
            action = {
                val application = context.applicationContext as Application
                beaconService.initialize(application)
            },
            completion = completion
        )
    }

    /**
     * Subscribe beacon ranging event
     */
    @Throws(ErrorDetailV2::class)
    fun registerDelegate(
        isLeashing: Boolean,
        completionRanging: AbsSwdkCallback
    ) = beaconService.registerDelegate(isLeashing) { beacons: Set<BeaconV2> ->
        completionRanging.invoke(BeaconWrapper(beacons.toTypedArray()))
    }

    /**
     * Monitor beacon service
     *
     * @param isStartRanging start ranging or not
     * @param isAutoStartBaseOnLocation start by location
     */
    fun startMonitoring(
        isStartRanging: Boolean,
        isAutoStartBaseOnLocation: Boolean,
        completion: AbsSwdkCallback
    ) {
        // Both flags go to the internal service unchanged.
        ScopesExt.runOnIO(
            action = {
                beaconService.startMonitoring(isStartRanging, isAutoStartBaseOnLocation)
            },
            completion = completion
        )
    }

    /**
     * Stop Monitoring beacon
     */
    fun stopMonitoring(
        completion: AbsSwdkCallback
    ) {
        // No arguments are needed, so only the completion callback is passed along.
        ScopesExt.runOnIO(
            action = {
                beaconService.stopMonitoring()
            },
            completion = completion
        )
    }

    /**
     * Check Accuracy - Always Authorization
     */
    fun isEnableAccuracyAuthorization(
        completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(
            action = {
                beaconService.isEnableAccuracyAuthorization()
            },
            completion = completion
        )
    }

    /**
     * Delegates to the internal stopAll through runOnIO, like the other asynchronous methods.
     */
    fun stopAll(
        completion: AbsSwdkCallback
    ) {
        ScopesExt.runOnIO(
            action = {
                beaconService.stopAll()
            },
            completion = completion
        )
    }
}
