package com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts

// MARK: - Ranging Callback Interface

/**
 * RangingCallback.kt
 * Kotlin interface for Ranging callbacks.
 *
 * Provides callbacks for ranging events.
 */
interface RangingCallback {
    /**
     * Called when iBeacon ranging finds beacons in the specified region.
     *
     * @param region The IRegion containing the beacons
     * @param beacons Set of found IBeacons
     */
    fun onRanging(region: IRegion, beacons: Set<IBeacon>)
}
