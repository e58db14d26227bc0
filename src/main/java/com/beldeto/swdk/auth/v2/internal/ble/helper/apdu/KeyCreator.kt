/*
 * Supplies keys and forwards configuration updates for a beacon-based device, passing each update
 * on to an ICreatorSensor tagged with this creator's identifier. getKey asks the sensor for a hex
 * transport key for a beacon major/minor pair and falls back to a default key when none comes
 * back. The last requested beacon pair and the universal-support flag are kept locally for the
 * getters.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu

import com.beldeto.swdk.auth.v2.entities.adapter.IKeyCreator
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.beldeto.swdk.utils.logs.Log

internal class KeyCreator : IKeyCreator {

    /**
     * Only the two parameterized constructors set this, so with the no-arg constructor any
     * override call throws UninitializedPropertyAccessException.
     */
    private lateinit var iCreatorSensor: ICreatorSensor
    constructor()

    constructor(
        identifier: String,
        key: ByteArray,
        iCreatorSensor: ICreatorSensor
    ) {
        this.identifier = identifier
        this.key = key
        this.iCreatorSensor = iCreatorSensor
    }

    /**
     * Leaves key at its default until getKey replaces it.
     */
    constructor(
        identifier: String,
        iCreatorSensor: ICreatorSensor
    ){
        this.identifier = identifier
        this.iCreatorSensor = iCreatorSensor
    }

    var initSuccess = true
    var key: ByteArray = "00000000000000000000000000000000".hexStringToByteArray()
    private var identifier: String? = null
    private var beaconMajor : UInt? = null
    private var beaconMinor : UInt? = null
    private var enableUniversal = false

    override suspend fun updateConfigurationTime(
        time: Long,
        major: UInt,
        minor: UInt
    ) {
        Log.d(this, "updateConfigurationTime === $time | $major | $minor")
        iCreatorSensor.updateConfigurationTime(time, major, minor, identifier)
    }

    override suspend fun updateSilentMode(responseValue: Int, major: UInt, minor: UInt) {
        Log.d(this, "updateSilentMode === $responseValue | $major | $minor")
        iCreatorSensor.updateSilentMode(responseValue, major, minor, identifier)
    }

    /**
     * Replaces any key given to the constructor; an empty hex string from the sensor decodes to an
     * empty array and selects the default key instead.
     */
    override suspend fun getKey(keyVersion: Int, beaconMajor: UInt, beaconMinor: UInt): ByteArray {
        this.beaconMajor = beaconMajor
        this.beaconMinor = beaconMinor
        val transportKey = iCreatorSensor.getTransportKey(beaconMajor, beaconMinor)
        key = transportKey.hexStringToByteArray()
        if (key.isEmpty()) {
            Log.d(this, "Using default key")
            key = "00000000000000000000000000000000".hexStringToByteArray()
        }
        Log.v(this, "getKey === $keyVersion, major=$beaconMajor, minor=$beaconMinor")
        return key
    }

    override suspend fun updateUniversalSupport(isSupportUniversal: Boolean, major: UInt, minor: UInt) {
        Log.d(this, "updateUniversalSupport === $isSupportUniversal | $major | $minor")
        // Stored before forwarding, so getEnableUniversal reflects the latest request.
        enableUniversal = isSupportUniversal
        iCreatorSensor.updateUniversalSupport(isSupportUniversal, major, minor, identifier)
    }

    fun getEnableUniversal() = enableUniversal

    fun getIdentifier(): String? {
        return identifier
    }

    fun getBeaconMajor(): UInt? {
        return beaconMajor
    }

    fun getBeaconMinor(): UInt? {
        return beaconMinor
    }
}
