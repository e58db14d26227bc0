package com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.RemoteException
import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.utils.logs.Log
import java.util.UUID
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.InternalBeaconConsumer
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

// MARK: BEACON

/**
 * A core service for handling iBeacon ranging, monitoring, and region management.
 *
 * This class encapsulates the logic for interacting with the AltBeacon library to discover
 * and manage iBeacon devices. It provides callbacks for ranging and monitoring events,
 * manages region lifecycle, and simplifies the process of listening for iBeacon signals.
 *
 * @property context The application context, required for initializing the BeaconManager.
 */
open class IBeaconAdapter(private val context: Application?): IAuthV2Base {
    companion object {
        private const val TAG = "IBeaconServiceCore"
        private const val IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
    }

    private var beaconManager: BeaconManager? = null

    /**
     * Callback for receiving updates on discovered beacons within a region.
     */
    private var rangingCallback: RangingCallback? = null

    /**
     * Callback for receiving updates on region entry, exit, and state changes.
     */
    private var monitoringCallback: MonitoringCallback? = null

    /**
     * Creates an `IRegion` backed by a native AltBeacon `Region`.
     *
     * @param uuid The proximity UUID of the region.
     * @param identifier The unique id of the region.
     * @param major The optional major value.
     * @param minor The optional minor value.
     * @return An `IRegion` instance.
     */
    fun createRegion(uuid: String,identifier: String, major: Int? = null, minor: Int? = null): IRegion  {
        val nativeRegion = Region(
            identifier,
            Identifier.fromUuid(UUID.fromString(uuid)),
            getIdentifier(major),
            getIdentifier(minor)
        )
        return IRegion(nativeRegion)
    }

    /**
     * Initializes the BeaconManager singleton.
     *
     * This method sets up the necessary configurations for the AltBeacon library, including
     * the iBeacon parser layout and range notifiers.
     */
    private fun initialize() {
        // Don't re-initialize if manager already exists
        if (beaconManager != null) {
            Log.d(this, "beaconManager is initialized")
            return
        }
        // With a null context nothing is set up and beaconManager stays null, so later calls
        // through it do nothing.
        this.context?.let { context ->
            Log.d(this, "beaconManager initialize")
            val newBeaconManager = BeaconManager.getInstanceForApplication(context)
            // Clearing first drops any parsers already on the shared manager, so only frames
            // matching IBEACON_LAYOUT are parsed from here on.
            newBeaconManager.beaconParsers.clear()
            newBeaconManager.beaconParsers.add(BeaconParser().setBeaconLayout(IBEACON_LAYOUT))

            // Register the range notifiers and bind the ranging consumer
            newBeaconManager.addRangeNotifier(rangeNotifier)
            newBeaconManager.addRangeNotifier(batteryNotifier)
            newBeaconManager.bindInternal(rangingConsumer)
            beaconManager = newBeaconManager
        } ?: Log.d(this, "initialize: Context is null")
    }

    // Helper to convert Int? to Identifier?
    private fun getIdentifier(value: Int? = null): Identifier? {
        return value?.let { Identifier.fromInt(it) }
    }

    /**
     * Starts ranging for beacons within the specified region.
     *
     * @param region The `IRegion` to start ranging.
     */
    fun start(region: IRegion) {
        // The region is queued before initialize binds the consumer; if the service is not
        // connected yet, ranging starts in onBeaconServiceConnect.
        region.nativeRegion?.let { nativeRegion ->
            rangingConsumer.addRegion(nativeRegion)
        }
        initialize()
    }

    /**
     * Stops ranging for beacons within the specified region.
     *
     * @param region The `IRegion` to stop ranging.
     */
    fun stop(region: IRegion) {
        region.nativeRegion?.let { nativeRegion ->
            rangingConsumer.removeRegion(nativeRegion)
        }
    }

    /**
     * Registers the monitor notifier and starts monitoring the specified region.
     *
     * @param region The `IRegion` to start monitoring.
     */
    fun startMonitoring(region: IRegion) {
        // Regions built from callbacks without stored data have a null nativeRegion, so this call
        // does nothing for them.
        region.nativeRegion?.let { nativeRegion ->
            try {
                initialize()
                beaconManager?.addMonitorNotifier(monitorNotifier)
                beaconManager?.startMonitoring(nativeRegion)
            } catch (e: RemoteException) {
                Log.e(TAG, e.toString())
            }
        }
    }

    /**
     * Stops monitoring for a specific region.
     *
     * @param region The `IRegion` to stop monitoring.
     */
    fun stopMonitoring(region: IRegion) {
        region.nativeRegion?.let { nativeRegion ->
            beaconManager?.stopMonitoring(nativeRegion)
        }
    }

    /**
     * Stops all active ranging and monitoring operations.
     */
    fun stopAll() {
        // Monitored regions are stopped through the manager and ranged regions through the
        // consumer, so the consumer's set stays in step with what it started.
        beaconManager?.monitoredRegions?.forEach { region ->
            beaconManager?.stopMonitoring(region)
        }
        beaconManager?.rangedRegions?.forEach { region ->
            rangingConsumer.removeRegion(region)
        }
    }

    /**
     * Shuts down the service, stopping all operations and unbinding from the
     * BeaconManager service.
     */
    fun shutdown() {
        // Regions are stopped before unbinding, while the manager is still bound.
        stopAll()
        // Unbind the ranging consumer
        if (beaconManager != null) {
            beaconManager?.unbindInternal(rangingConsumer)
        }
        // Resets the connection flag and empties the region set, so after a later start regions
        // are ranged only once the service connects again.
        rangingConsumer.cleanUp()
        beaconManager?.removeRangeNotifier(rangeNotifier)
        beaconManager?.removeRangeNotifier(batteryNotifier)
        beaconManager?.removeMonitorNotifier(monitorNotifier)
        beaconManager = null
    }

    fun setRangingCallback(rangingCallback: RangingCallback?) {
        this.rangingCallback = rangingCallback
    }

    fun setMonitoringCallback(monitoringCallback: MonitoringCallback?) {
        this.monitoringCallback = monitoringCallback
    }

    // MARK: Ranging consumer

    private val rangingConsumer = object : InternalBeaconConsumer {
        // Binding goes through the stored context; with a null context bindService returns false.
        override fun getApplicationContext(): Context? = context

        private var isServiceConnected = false
        private val regionList = mutableSetOf<Region>()

        override fun unbindService(connection: ServiceConnection?) {
            connection?.let { getApplicationContext()?.unbindService(it) }
        }

        override fun bindService(
            intent: Intent?,
            connection: ServiceConnection?,
            mode: Int
        ): Boolean {
            return connection?.let {
                getApplicationContext()?.bindService(intent ?: return false, it, mode)
            } ?: false
        }

        // Ranges every region queued while the service was not yet connected.
        override fun onBeaconServiceConnect() {
            try {
                isServiceConnected = true
                regionList.forEach { region ->
                    beaconManager!!.startRangingBeacons(region)
                }
            } catch (e: RemoteException) {
                Log.e(TAG, e.toString())
            }
        }

        // Manage the list of regions to range
        fun addRegion(region: Region) {
            // Regions are matched by uniqueId, so a second region with the same identifier is
            // ignored even if its UUID, major or minor differ.
            if (regionList.none { it.uniqueId == region.uniqueId }) {
                // Before the service connects the region is only stored; onBeaconServiceConnect
                // starts it later.
                if (isServiceConnected) {
                    try {
                        beaconManager!!.startRangingBeacons(region)
                    } catch (e: RemoteException) {
                        Log.e(TAG, e.toString())
                    }
                }
                regionList.add(region)
            }
        }

        fun removeRegion(region: Region) {
            // The stored instance found by uniqueId is the one stopped, not the instance passed
            // in.
            val regionToRemove = regionList.find { it.uniqueId == region.uniqueId }
            if (regionToRemove != null) {
                if (isServiceConnected) {
                    try {
                        beaconManager!!.stopRangingBeacons(regionToRemove)
                    } catch (e: Exception) {
                        Log.e(TAG, e.toString())
                    }
                }
                regionList.remove(regionToRemove)
            }
        }

        fun cleanUp() {
            isServiceConnected = false
            regionList.clear()
        }
    }

    // MARK: Range notifier
    private val batteryNotifier = object : RangeNotifier {
        // Only logs; it is registered and removed alongside rangeNotifier.
        override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>?, region: Region?) {
            Log.v(this, "batteryNotifier: didRangeBeaconsInRegion")
        }
    }

    private val rangeNotifier = object : RangeNotifier {
        override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>?, region: Region?) {
            Log.v(this, "rangeNotifier: didRangeBeaconsInRegion")
            // Empty or null results are not passed on, so onRanging always gets at least one
            // beacon.
            if (region != null && !beacons.isNullOrEmpty()) {
                // The wrapper does not keep the native region, so its nativeRegion is null and it
                // cannot be passed back to start or stopMonitoring.
                val wrappedRegion = IRegion(region, false)
                val iBeacons = beacons.map {
                    val iBeacon = IBeacon()
                    iBeacon.initData(it)
                    iBeacon
                }.toSet()
                rangingCallback?.onRanging(wrappedRegion, iBeacons)
            }
        }
    }

    // MARK: Monitor notifier
    private val monitorNotifier = object : MonitorNotifier {
        override fun didEnterRegion(region: Region?) {
            Log.d(this, "monitoring: didEnterRegion")
            val wrappedRegion = region?.let { IRegion(it, false) } ?: return
            monitoringCallback?.didEnterRegion(wrappedRegion)
        }

        override fun didExitRegion(region: Region?) {
            Log.d(this, "monitoring: didExitRegion")
            val wrappedRegion = region?.let { IRegion(it, false) } ?: return
            monitoringCallback?.didExitRegion(wrappedRegion)
        }

        override fun didDetermineStateForRegion(state: Int, region: Region?) {
            Log.d(this, "monitoring: didDetermineStateForRegion")
            // Unlike enter and exit, this wrapper keeps the native region.
            val wrappedRegion = region?.let { IRegion(it) } ?: return
            // Any state other than 1 is reported as outside.
            val inside = state == 1
            monitoringCallback?.didDetermineStateForRegion(wrappedRegion, inside)
        }

    }
}
