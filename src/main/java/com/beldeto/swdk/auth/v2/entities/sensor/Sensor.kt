/*
 * Holds one sensor's identity, firmware version, location, signal readings, response modes and
 * anti-passback setting. The display name prefers a non-empty friendly name. Otherwise it uses a
 * cached name derived once from the advertised name, with one known prefix stripped and filtered
 * characters removed. Card system and sensor IDs can also be read from hex digits in the serial.
 * That parse is retried on each read while the stored value is still below 1.
 */
package com.beldeto.swdk.auth.v2.entities.sensor

import com.beldeto.swdk.auth.v2.entities.base.BaseEntity
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.StmChipType
import com.beldeto.swdk.auth.v2.entities.protobuf.pb.opendoor.response.ResponseUIType

open class Sensor : BaseEntity() {
    var serial: String = ""
    var accessibleCardSystemIDs: List<Long?> = ArrayList()
    var cardSystemID = -1L
    var hardwareType = -1
    var version: Version? = null
    var distance = 0.0
    var sensorID: Long = -1
    private var iName: String? = null
    var locationLatitude: Double = 0.0
    var locationLongtitude: Double = 0.0

    var friendlyName: String? = ""
    /**
     * The setter only writes the cached name, so a non-empty friendlyName still hides it. Example:
     * friendlyName empty, serial non-default, advertised "SABRE-Door 1" gives "Door 1".
     */
    var name: String
        get() {
            if (friendlyName.isNullOrEmpty()) {
                if (iName.isNullOrEmpty()) {
                    iName = simplySensorName(serial, fullAdvertiseName)
                }
                return iName as String
            } else {
                return friendlyName!!
            }
        }
        set(value) {
            iName = normalizeSensorName(value)
        }

    private fun simplySensorName(serial: String, name: String): String {
        var simplifyName = name
        // The default serial skips prefix stripping. Only the first matching prefix is removed.
        if (DEFAULT_SERIAL != serial && simplifyName.isNotEmpty()) {
            for (prefix in PREFIX_NAME_SENSOR) {
                if (simplifyName.startsWith(prefix)) {
                    simplifyName = simplifyName.substring(prefix.length)
                    break
                }
            }
        }

        //Remove some invalid characters in sensor name
        return normalizeSensorName(simplifyName)
    }

    private fun normalizeSensorName(name: String): String {
        // " -/" is a range from space to slash, so every character in that range is kept along
        // with letters and digits.
        return name.replace("[^a-zA-Z0-9 -/]".toRegex(), "")
    }

    /**
     * An empty backing value reads as UNKNOW_DEVICE_NAME, so a name derived from it is "N/A", not
     * empty.
     */
    var fullAdvertiseName: String = ""
        get() {
            if (field.isEmpty()) {
                return UNKNOW_DEVICE_NAME
            } else {
                return field
            }
        }

    val activationDistanceScale = 1
    var activationDistance: Long = 30
    var uuid: String = ""

    var advertisement: String = ""
    var identifier: String? = null
    var recentBleRssi: List<RssiInfo> = ArrayList()
    var rssi = 0
    var recentBeaconRssi: List<RssiInfo> = ArrayList()
    var stmChipType = StmChipType.UNKNOWN
    var txPower: Int? = null
    var helperIdentifier: String? = null
    var responseMode = ResponseUIType.ALL.type
    var helperResponseMode = ResponseUIType.NONE.type

    var phoneAuthenticationTimestamp: Long = -1
    var allowEmergencyKeypadAccess = false
    var enableAuthenWithUniversal = false

    var lastConfigTime: Long = -1

    var readNameTime: Long = -1


    fun buildLocationStr(latitude: Double, longitude: Double): String {
        // If either coordinate is exactly 0.0, both are written as zero. Example: 1.5 and 2.0 give
        // "1.5,2.0,0z".
        return if (latitude != 0.0 && longitude != 0.0) "$latitude,$longitude,0z" else "0,0,0z"
    }

    val isUserManagedAntiPassBack: Boolean
        get() = antiPassBack == USER_MANAGE_ANTI_PASS_BACK

    private var iCardSystemIdFromSerial: Long = -1
    var cardSystemIdFromSerial: Long
        get() {
            // A parsed 0, a short serial or bad hex leaves the value below 1, so each later read
            // parses again. A setter value of 1 or more stops this.
            if (iCardSystemIdFromSerial < 1) {
                parseIdsFromSerial()
            }
            return iCardSystemIdFromSerial
        }
        set(cardSystemIdFromSerial) {
            iCardSystemIdFromSerial = cardSystemIdFromSerial
        }

    private var iSensorIdFromSerial: Long = -1
    var sensorIdFromSerial: Long
        get() {
            if (iSensorIdFromSerial < 1) {
                parseIdsFromSerial()
            }
            return iSensorIdFromSerial
        }
        set(sensorIdFromSerial) {
            iSensorIdFromSerial = sensorIdFromSerial
        }

    private var iAntiPassback = USER_MANAGE_ANTI_PASS_BACK
    var antiPassBack: Double
        get() = iAntiPassback
        set(aAntiPassback) {
            // Values that are not whole multiples of 0.5 fall back to the user-managed value.
            // Example: 1.5 is kept, while 1.2 becomes USER_MANAGE_ANTI_PASS_BACK.
            iAntiPassback =
                if (aAntiPassback % ANTI_PASS_BACK_STEP == 0.0) aAntiPassback else USER_MANAGE_ANTI_PASS_BACK
        }

    // Card system ID and sensor ID are stored as hex digits inside the serial
    private fun parseIdsFromSerial() {
        // Serials shorter than 16 characters leave both IDs unchanged. Example: "0001ABCD00000010"
        // gives card system 0xABCD and sensor 0x10. Hex that fails to parse leaves the old value.
        if (serial.length >= DEFAULT_SERIAL.length) {
            val cardSystemIDHex: String = serial.substring(4, 8)
            val sensorIDHex: String = serial.substring(12, 16)
            cardSystemIDHex.toLongOrNull(16)?.let { iCardSystemIdFromSerial = it }
            sensorIDHex.toLongOrNull(16)?.let { iSensorIdFromSerial = it }
        }
    }

    companion object {
        const val UNKNOW_DEVICE_NAME = "N/A"
        const val ANTI_PASS_BACK_STEP = 0.5
        const val USER_MANAGE_ANTI_PASS_BACK = 0xFF00
            .toDouble()
        const val ANTI_PASS_BACK_STEP_COUNT = 60

        const val SABRE_BL_NAME = "sabre-bl"

        const val DEFAULT_SERIAL = "0000000000000000"

        const val DEFAULT_MAJOR_MINOR = -0x1L
        val PREFIX_NAME_SENSOR = arrayOf("SABRE-", "SLBRE-", "SABRE ", "SLBRE ")

        fun checkResponseMode(mode: Set<ResponseUIType>, responseType: ResponseUIType): Boolean {
            return mode.contains(responseType)
        }
    }
}
