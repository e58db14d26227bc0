package com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts

import com.beldeto.swdk.utils.logs.Log
import org.altbeacon.beacon.Region

/**
 * IRegion.kt
 * Native wrapper for Region.
 *
 * Encapsulates location-based region information.
 */
class IRegion(data: Region, storeData: Boolean? = true) {

    // Underlying native region instance from the platform
    private var androidRegionValue: Region? = null

    // --- Platform-Specific Data Storage ---
    private var androidProximityUuidValue: String? = null
    /**
     * Filled only in init; the setters below ignore assigned values, so these fields never change
     * after construction.
     */
    private var androidIdentifierValue: String? = null
    private var androidMajorValue: Int? = null
    private var androidMinorValue: Int? = null

    // --- Properties ---

    /**
     * Gets the unique id of the underlying region.
     */
    var proximityUuid: String
        get() = androidProximityUuidValue!!
        set(_) {}

    /**
     * Gets the region's proximity UUID as a string.
     */
    var identifier: String
        get() = androidIdentifierValue!!
        set(_) {}

    /**
     * Gets the expected iBeacon major value.
     * The `major` is a 16-bit number optionally used to further distinguish within `uuid`.
     */
    var major: Int?
        get() = androidMajorValue
        set(_) {}

    /**
     * Gets the expected iBeacon minor value.
     * The `minor` is a 16-bit number optionally used to further distinguish within `major`.
     */
    var minor: Int?
        get() = androidMinorValue
        set(_) {}

    /**
     * Retrieves the native platform-specific `Region` object.
     */
    val nativeRegion: Region?
        get() {
            Log.d(this, "==== do getNativeRegion is null = ${androidRegionValue == null}")
            return androidRegionValue
        }

    /**
     * With storeData false or null the native region is not kept, and nativeRegion returns null.
     */
    init {
        if (storeData == true){
            androidRegionValue = data
        }
        androidProximityUuidValue = data.uniqueId
        // Throws if id1 is missing from the region.
        androidIdentifierValue = data.id1.toUuid().toString()
        // A missing major or minor stays null rather than being set to zero.
        androidMajorValue = data.id2?.toInt()
        androidMinorValue = data.id3?.toInt()
    }
}
