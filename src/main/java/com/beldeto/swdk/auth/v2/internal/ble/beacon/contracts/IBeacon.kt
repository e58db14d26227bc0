/*
 * Wraps an AltBeacon Beacon: initData copies the first identifier as a UUID string, the second and
 * third as major and minor, the RSSI and the distance, then derives a proximity band from that
 * distance. The public properties only read these copies, and their setters ignore any value
 * written.
 */
package com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts

import com.beldeto.swdk.auth.v2.internal.ble.beacon.enum_.ProximityType

import org.altbeacon.beacon.Beacon

class IBeacon {
    /**
     * Throws NullPointerException if read before initData has run, as do rssi, major, minor and
     * accuracy.
     */
    var proximityUuid: String
            get() = androidProximityUuidValue!!
            set(value) {}

    var rssi: Int
            get() = androidRssiValue!!
            set(value) {}

    /**
     * Always reports 0, whatever beacon was loaded.
     */
    var sensitive: Int
            get() {
                return 0
            }
            set(value) {}

    var major: Int
            get() = androidMajorValue!!
            set(value) {}

    var minor: Int
            get() = androidMinorValue!!
            set(value) {}

    var accuracy: Double
            get() = androidAccuracyValue!!
            set(value) {}

    var proximity: ProximityType
            get() = androidProximityValue
            set(value) {}

    private var androidProximityUuidValue: String? = null

    private var androidRssiValue: Int? = null

    private var androidAccuracyValue: Double? = null

    private var androidMinorValue: Int? = null

    private var androidMajorValue: Int? = null

    /**
     * Stays Unknown until initData sees a distance under 10.0; a null distance or one of 10.0 or
     * more leaves it unchanged.
     */
    private var androidProximityValue: ProximityType = ProximityType.Unknown

    fun initData(beacon: Beacon) {
        this.androidProximityUuidValue = beacon.id1.toUuid().toString()
        this.androidMajorValue = beacon.id2.toInt()
        this.androidMinorValue = beacon.id3.toInt()
        this.androidRssiValue = beacon.rssi
        this.androidAccuracyValue = beacon.distance
        // Distance bands: below 1.0 is Immediate, 1.0 to below 3.0 is Near, and 3.0 to below 10.0
        // is Far. For example, 2.5 maps to Near.
        if (androidAccuracyValue != null) {
            if (androidAccuracyValue!! < 1.0)
                androidProximityValue = ProximityType.Immediate
            else if (androidAccuracyValue!! < 3.0)
                androidProximityValue = ProximityType.Near
            else if (androidAccuracyValue!! < 10.0)
                androidProximityValue = ProximityType.Far
        }
    }
}
