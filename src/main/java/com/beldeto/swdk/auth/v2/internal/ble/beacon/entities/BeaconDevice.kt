/*
 * Mutable holder for one beacon's identifiers, signal strength, distance and name.
 */
package com.beldeto.swdk.auth.v2.internal.ble.beacon.entities

class BeaconDevice {
    var uuid: String = ""
    var major: Int = 0
    var minor: Int = 0
    var rssi: Int = 0
    var distance: Double = 0.0
    var name: String = ""
}
