/*
 * Fills reader details from a tag-to-TLV map: the version tag becomes firmwareVersion, and the
 * serial tag's raw bytes are kept and hex-encoded when sDeviceSerialNumber is read.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.Tlv
import com.beldeto.swdk.auth.v2.entities.utils.HexUtil

class BGM113SensorInfo : SensorInfo() {
    var rfideasSensorSerial: ByteArray? = null

    override fun parse(tlvmaps: Map<Int, Tlv?>) {
        // Tag 8: firmware version, tag 9: sensor serial number
        tlvmaps[TAG_READER_VERSION]?.value?.let {
            firmwareVersion = FirmwareVersion.parseVersion(it)
        }
        // Assigned even when the tag is absent, so reparsing without it clears an earlier serial
        // to null.
        rfideasSensorSerial = tlvmaps[TAG_READER_SERIAL]?.value
    }

    /**
     * A null or zero-length serial yields an empty string instead of hex.
     */
    override val sDeviceSerialNumber: String
        get() = (if (rfideasSensorSerial?.isNotEmpty() == true) rfideasSensorSerial?.let {
            HexUtil.encode(
                it
            )
        } else "") as String
}
