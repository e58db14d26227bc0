package com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts

// MARK: - Monitoring Callback Interface

/**
 * MonitoringCallback.kt
 * Kotlin interface for Monitoring callbacks.
 *
 * Provides callbacks for monitoring events.
 */
interface MonitoringCallback {
    /**
     * Called when the device enters the region.
     *
     * @param region The IRegion that was entered
     */
    fun didEnterRegion(region: IRegion)

    /**
     * Called when the device exits the region.
     *
     * @param region The IRegion that was exited
     */
    fun didExitRegion(region: IRegion)

    /**
     * Called when the state of the device changes for a region.
     *
     * @param region The IRegion whose state was determined
     * @param inside True if inside the region, false otherwise
     */
    fun didDetermineStateForRegion(region: IRegion, inside: Boolean)
}
