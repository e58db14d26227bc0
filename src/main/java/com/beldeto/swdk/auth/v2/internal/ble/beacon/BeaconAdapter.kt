/*
 * Holds a nullable beacon list, a power flag and a scan period on top of an IBeaconAdapter built
 * from the Application.
 */
package com.beldeto.swdk.auth.v2.internal.ble.beacon

import android.app.Application

import com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts.IBeacon
import com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts.IBeaconAdapter

class BeaconAdapter(context: Application) : IBeaconAdapter(context) {
    private val DISCOVERED_TIMEOUT_SECONDS: Int = 3

    private var beaconsValue: List<IBeacon>? = null

    protected var scanPeriod: Int = 0

    var powerOpen: Boolean = false

    /**
     * Reads and writes pass straight through to beaconsValue, so null means no list has been set.
     */
    var beacons: List<IBeacon>?
        get() = beaconsValue
        set(value) { beaconsValue = value }
}
