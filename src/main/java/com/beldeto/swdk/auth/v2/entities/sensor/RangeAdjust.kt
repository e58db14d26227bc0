/*
 * Keeps up to three RSSI readings as strings, each tied to a fixed distance of 30, 60 or 90.
 * Non-empty readings and their distances are joined with ";", then split back into matching
 * integer lists.
 */
package com.beldeto.swdk.auth.v2.entities.sensor

import kotlinx.serialization.Serializable

@Serializable
data class RangeAdjust(
    val id: String,
    val name: String,
    val os: String,
    val model: String,
    val chipType: String,
    val rssi_1: String,
    val rssi_2: String,
    val rssi_3: String,
) {
    /**
     * Only non-empty slots add their distance, so empty earlier slots leave a leading separator,
     * e.g. only rssi_2 and rssi_3 set gives ";60;90".
     */
    fun getDistance(): String {
        var distance = ""
        if(rssi_1.isNotEmpty()){
            distance = "$distance${30}"
        }
        if(rssi_2.isNotEmpty()){
            distance = "$distance;${60}"
        }
        if(rssi_3.isNotEmpty()){
            distance = "$distance;${90}"
        }
        return distance
    }

    fun getRssi(): String {
        var rssi = ""
        if(rssi_1.isNotEmpty()){
            rssi = "$rssi${rssi_1}"
        }
        if(rssi_2.isNotEmpty()){
            rssi = "$rssi;${rssi_2}"
        }
        if(rssi_3.isNotEmpty()){
            rssi = "$rssi;${rssi_3}"
        }
        return rssi
    }

    /**
     * Empty rssi fields give no entry, so all empty gives an empty list.
     */
    fun getPreversePowers(): List<Int> {
        // Text that is not an integer makes toInt throw; "-60", "", "-70" gives [-60, -70].
        return getRssi().split(";").filter{it.isNotEmpty()}.map{it.toInt()}
    }

    fun getPreverseDistancesCm(): List<Int> {
        // The filter drops the leading empty piece, so ";60;90" gives [60, 90], which lines up
        // with getPreversePowers.
        return getDistance().split(";").filter{it.isNotEmpty()}.map{it.toInt()}
    }
}
