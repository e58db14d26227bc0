/*
 * Holds a beacon's manufacturer-data string and the major and minor hex segments cut from it, and
 * can build either side from the other.
 */
package com.beldeto.swdk.auth.v2.internal.ble.beacon.entities

import com.beldeto.swdk.auth.v2.internal.ble.helper.extension.IntExt.Companion.toByteArray
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString

class SerialParser() {
    var manufactureDataID: String = ""
        set(value) {
            field = value
            // Shorter strings leave major and minor unchanged; for example "0000ABCD0000EF01"
            // gives major "ABCD" and minor "EF01".
            if (field.length >= 16) {
                beaconMajor = field.substring(startIndex = 4, endIndex = 8)
                beaconMinor = field.substring(startIndex = 12, endIndex = 16)
            }
        }
    var beaconMajor: String = ""
    var beaconMinor: String = ""

    constructor (major: Int, minor: Int) : this() {
        this.beaconMajor = major.toByteArray().toHexString()
        this.beaconMinor = minor.toByteArray().toHexString()
        // This assignment runs the setter, so a combined string of 16 or more characters re-cuts
        // both fields from it.
        this.manufactureDataID = this.beaconMajor + this.beaconMinor
    }

    constructor (serial: String) : this() {
        this.manufactureDataID = serial
        this.beaconMajor = serial.substring(startIndex = 4, endIndex = 8)
        this.beaconMinor = serial.substring(startIndex = 12, endIndex = 16)
    }
}
