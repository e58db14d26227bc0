package com.beldeto.swdk.auth.v2.implementations.ble

import android.app.Application

import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.IBeaconService
import com.beldeto.swdk.auth.v2.entities.converted.BeaconV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.internal.ble.beacon.BeaconAdapter
import com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts.IBeacon
import com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts.IRegion
import com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts.MonitoringCallback
import com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts.RangingCallback
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.Mapper.mapV2
import com.beldeto.swdk.utils.logs.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BeaconServiceImpl private constructor() :
    AuthV2Base(),
    IBeaconService,
    MonitoringCallback,
    RangingCallback {
    /**
     * Stays null until initialize runs; every beaconCore access throws before then.
     */
    private var mBeaconCore: BeaconAdapter? = null
    private var mRangingCallBack: ((Set<BeaconV2>) -> Unit)? = null

    private var isLeasing: Boolean = false

    /**
     * Every start, stop and monitor call looks its region up here by identifier, so a region must
     * be added before it is used.
     */
    private var mIRegionsDetermine: MutableMap<String, IRegion> = mutableMapOf()
    private var mRegionIdMonitors: MutableList<String> = mutableListOf()
    override fun onRanging(region: IRegion, beacons: Set<IBeacon>) {
        Log.v(this,"On onRanging beacon size = ${beacons.size}")

        mRangingCallBack?.invoke(
            beacons.map {
                it.mapV2()
            }.toMutableSet()
        )
    }

    override fun didDetermineStateForRegion(
        region: IRegion,
        inside: Boolean
    ) {
        Log.v(this,"On didDetermineStateForRegion region = ${region.identifier} | inside = $inside")
        // Stores the region before acting on it, so that start and stop below can find it by
        // identifier.
        mIRegionsDetermine[region.identifier] = region
        didDetermineStateForRegion(region.identifier, inside = inside, isLeasing = isLeasing)
    }

    override fun didEnterRegion(region: IRegion) {
        Log.v(this,"On Enter Region Identifier ${region.identifier}")
    }

    override fun didExitRegion(region: IRegion) {
        Log.v(this,"On exit Region Identifier ${region.identifier}")
    }

    override suspend fun initialize(context: Application) {
        // A repeat call returns at once, so the context is set and permission requested only on
        // the first call.
        if (mBeaconCore == null) {
            mBeaconCore = initBeaconCoreService(context)
        } else {
            Log.d(this,"initialize Beacon Core is initialized")
            return
        }
        setApplicationContext(context)
        Log.d(this,"initialize Beacon Core is ${mBeaconCore != null} ")

        doRequestPermission()
    }

    override suspend fun isEnableAccuracyAuthorization(): Boolean {
        var isEnable = true
        // Off iOS no check is made and this returns true.
        if (permissionAdapter.isIOS()) {
            withContext(Dispatchers.Main){

                isEnable = permissionAdapter.requestInUseLocationPermission()

                if (isEnable) {
                    // Reports true only if both in-use and always location permission are granted.
                    isEnable = permissionAdapter.isAlwaysLocationPermissionGranted()
                }
            }
        }
        return isEnable
    }

    override fun registerDelegate(
        isLeasing: Boolean,
        rangingCallBack: ((Set<BeaconV2>) -> Unit)?
    ) {
        Log.d(this,"=== registerDelegate isLeasing = $isLeasing | rangincallback is null = ${rangingCallBack == null} ")
        this.isLeasing = isLeasing

        // A null callback detaches both the ranging and monitoring callbacks, not just ranging.
        if (rangingCallBack != null) {
            beaconCore.setRangingCallback(this)
            beaconCore.setMonitoringCallback(this)
        } else {
            beaconCore.setRangingCallback(null)
            beaconCore.setMonitoringCallback(null)
        }
        this.mRangingCallBack = rangingCallBack
    }

    private fun didDetermineStateForRegion(
        regionId: String,
        inside: Boolean,
        isLeasing: Boolean
    ) {
        val msg: String
        if (inside) {
            // Ranging starts on entry only in leasing mode, while leaving a region always stops
            // ranging.
            if (isLeasing) {
                msg =
                    "Start ranging beacon because OnDidDetermineState = inside zone region identifier $regionId"
                start(regionId)
            } else {
                msg =
                    "You're inside the region identifier $regionId but not start ranging: leashing mode = $isLeasing"

            }
        } else {
            msg = "You're outside the region stop ranging region identifier $regionId major"
            stop(regionId)
        }
        Log.d(this,msg)

    }

    private fun startMonitoring(regionId: String) {
        beaconCore.startMonitoring(getRegionDetermine(regionId))
    }


    private fun doCheckLocation(): Boolean {
        val isEnable = permissionAdapter.isLocationPermissionGranted()
        Log.d(this,"doCheckLocation In Use Location Permission ${if (isEnable) "Enabled" else "Disabled"}")
        return isEnable
    }

    private suspend fun doRequestPermission(): Boolean {
        var result = true
        if (permissionAdapter.isIOS()) {
            withContext(Dispatchers.Main){
                val isEnable = permissionAdapter.requestInUseLocationPermission()
                Log.d(this,"doRequestPermission In Use Location Permission ${if (isEnable) "Accepted" else "Decline"}")
                result = isEnable
            }
        }
        return result
    }

    override fun startMonitoring(isStartRanging: Boolean,isAutoStartBaseOnLocation:Boolean) {
        // Stops and forgets the regions from a previous call, so calling again does not monitor
        // them twice.
        if (mRegionIdMonitors.isNotEmpty()) {
            for (region in mRegionIdMonitors) {
                stop(region)
                stopMonitoring(region)
            }
            mRegionIdMonitors.clear()
        }

        // Every entry is registered under the same identifier, so a later entry would replace an
        // earlier one in the region map.
        beaconBleGuidMap.forEach {
            startMonitoring(
                createRegion(
                    it.key,
                    "SABRE"
                ), isStartRanging, listOf()
            )
        }
        // Wake-up regions use their map value as the identifier, for example "SABRE_WK_1".
        if(isAutoStartBaseOnLocation){
            beaconWakeupGuidMap.forEach {
                startMonitoring(
                    createRegion(
                        it.key,
                        it.value
                    ), false, listOf()
                )
            }
        }
    }

    private fun startMonitoring(
        regionId: String,
        isStartRanging: Boolean,
        servicesUUIDs: List<String>
    ) {
        Log.v(this,"Start Monitoring for region   $regionId, isStartRanging = $isStartRanging, servicesUUIDs.size = ${servicesUUIDs.size}")
        // Throws on the first region without permission, and regions started earlier in the same
        // loop stay active.
        if (!doCheckLocation()) {
            throw Exception("==== In Use Location Permission is not granted")
        } else {
            Log.d(this,"===== startMonitoring after requestInUseLocationPermission ")

            startMonitoring(regionId)
            if (isStartRanging) start(regionId)
            // Only regions recorded here are stopped again by stopMonitoring.
            mRegionIdMonitors.add(regionId)
        }
    }

    private fun start(regionId: String) {
        beaconCore.start(getRegionDetermine(regionId))
    }

    private fun stop(regionId: String) {
        beaconCore.stop(getRegionDetermine(regionId))
    }

    private fun stopMonitoring(regionId: String) {
        beaconCore.stopMonitoring(getRegionDetermine(regionId))
        // Once removed, this identifier throws on lookup until createRegion adds it again.
        mIRegionsDetermine.remove(regionId)
    }

    override fun stopMonitoring() {
        if (mRegionIdMonitors.isNotEmpty()) {
            for (regionId in mRegionIdMonitors) {
                stop(regionId)
                stopMonitoring(regionId)
            }
            mRegionIdMonitors.clear()
        }
        // stopAll also clears every stored region, so monitoring must recreate them before any
        // start or stop.
        stopAll()
    }

    private fun createRegion(
        uuid: String,
        identifier: String,
        major: Int? = null,
        minor: Int? = null
    ):String{
        val iRegion =  beaconCore.createRegion(uuid, identifier, major, minor)
        Log.d(this,"beaconCreateRegion with identifier = ${iRegion.identifier}, proximityUuid = ${iRegion.proximityUuid} ")
        mIRegionsDetermine[iRegion.identifier] = iRegion
        return iRegion.identifier
    }

    override fun stopAll() {
        beaconCore.stopAll()
        mIRegionsDetermine.clear()
    }

    private val beaconCore: BeaconAdapter
        get() = mBeaconCore ?: throw Exception("Have to init Beacon Core Service First!")

    private fun getRegionDetermine(identifier: String):IRegion{
        // Throws for an identifier that was never created, or that was cleared by stopAll or
        // stopMonitoring.
        return mIRegionsDetermine[identifier]?:throw ErrorDetailV2(message = "Could Not Find Region with identifier $identifier")
    }

    // Wake-up region UUIDs mapped to the region identifiers used when monitoring them
    private val beaconWakeupGuidMap: MutableMap<String, String> =
        mutableMapOf(
            "f032d169-eb1e-477b-8fa9-549747557544" to "SABRE_WK_1",
            "2f0d8138-765f-47c8-a9d7-c85fcd99d36e" to "SABRE_WK_2",
        )

    private val beaconBleGuidMap: MutableMap<String, String> = mutableMapOf(
            "FCCF3FB0-4E1C-11E6-BEB8-9E71128CAE77" to "7a420001-3285-3812-84f2-4524897cdcba",
        )




    companion object {
        // The single shared instance, since the constructor is private.
        val instance: BeaconServiceImpl = BeaconServiceImpl()
    }
}
