package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.Tlv
import com.beldeto.swdk.auth.v2.entities.utils.HexUtil

class NrfBsiSensorInfo : SensorInfo() {
    var bsiSensorSerial: ByteArray? = null

    /**
     * Tag 8 carries the firmware version and tag 9 the raw serial. A missing tag 8 leaves the
     * version untouched, while a missing tag 9 sets the serial to null.
     */
    override fun parse(tlvmaps: Map<Int, Tlv?>) {
            val tlv = tlvmaps[8]
            tlv?.value?.let { value -> firmwareVersion = (FirmwareVersion.parseVersion(value)) }
            bsiSensorSerial = tlvmaps[9]?.value;
    }

    /**
     * Yields an empty string when the serial is absent or empty, and otherwise the hex encoding of
     * its bytes.
     */
    override val sDeviceSerialNumber: String get() {
        return bsiSensorSerial?.let { serial ->
            if (serial.isEmpty()) {
                ""
            } else HexUtil.encode(serial)
        } ?: ""
    }
}
