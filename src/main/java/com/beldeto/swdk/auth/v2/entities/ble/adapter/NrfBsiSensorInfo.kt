/*
 * Reads a reader version and a reader serial from a tag-to-TLV map, and exposes that serial as a
 * string for sDeviceSerialNumber.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.Tlv
import com.beldeto.swdk.auth.v2.entities.utils.HexUtil

class NrfBsiSensorInfo : SensorInfo() {
    var bsiSensorSerial: ByteArray? = null

    override fun parse(tlvmaps: Map<Int, Tlv?>) {
            tlvmaps[TAG_READER_VERSION]?.value?.let { value -> firmwareVersion = FirmwareVersion.parseVersion(value) }
            // Unlike firmwareVersion, the serial is set to null when the tag or its value is
            // missing.
            bsiSensorSerial = tlvmaps[TAG_READER_SERIAL]?.value;
    }

    override val sDeviceSerialNumber: String get() {
        // A null or empty serial gives "", and any other serial is passed through HexUtil.encode.
        return bsiSensorSerial?.let { serial ->
            if (serial.isEmpty()) {
                ""
            } else HexUtil.encode(serial)
        } ?: ""
    }
}
