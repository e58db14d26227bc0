/*
 * Mutable holder for an array of BeaconV2, empty by default.
 */
package com.beldeto.swdk.authv2kit.wrapper.entities

import com.beldeto.swdk.auth.v2.entities.converted.BeaconV2

class BeaconWrapper(
    var beacons : Array<BeaconV2> = arrayOf()
)
