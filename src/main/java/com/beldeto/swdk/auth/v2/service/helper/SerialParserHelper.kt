/*
 * Holds a sensor serial string and two four-character slices of it, credentialSystemId and
 * sensorId. Assigning manufactureDataID refreshes both slices, and the Int constructor builds the
 * serial the other way, from the two values.
 */
package com.beldeto.swdk.auth.v2.service.helper

import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.extensions.IntExt.Companion.toByteArray

class SerialParserHelper {
    var credentialSystemId = ""
    var sensorId = ""
    var manufactureDataID = ""
        set(value) {
            // Values shorter than 16 characters are stored but leave both slices unchanged.
            if (value.length >= 16) {
                credentialSystemId = value.substring(4, 8)
                sensorId = value.substring(12, 16)
            }
            field = value
        }

    constructor() {}

    constructor(credentialSystemId: Int, sensorId: Int) {
        this.credentialSystemId = credentialSystemId.toByteArray().toHexString()
        this.sensorId = sensorId.toByteArray().toHexString()
        manufactureDataID = this.credentialSystemId + this.sensorId
    }

    /**
     * Unlike the setter, serials under 16 characters make substring throw here.
     */
    constructor(serial: String) {
        manufactureDataID = serial
        credentialSystemId = serial.substring(4, 8)
        sensorId = serial.substring(12, 16)
    }

    override fun toString(): String {
        return "sensor: {credentialSystemId: $credentialSystemId, sensorId: $sensorId, manufactureDataID: $manufactureDataID}"
    }
}
