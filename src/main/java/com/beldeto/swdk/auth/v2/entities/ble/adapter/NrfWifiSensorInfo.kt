/*
 * Reads the ESP firmware version, ESP boot version and an output value from a tag-to-TLV map. Each
 * field keeps its previous value when its tag is missing, and this sensor reports an empty serial
 * number.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.Tlv

class NrfWifiSensorInfo : SensorInfo() {
    var bootVersion: FirmwareVersion? = null
    var sensorOutput = 0

    override fun parse(tlvmaps: Map<Int, Tlv?>) {
            tlvmaps[TAG_ESP_VERSION]?.value?.let { firmwareVersion = FirmwareVersion.parseVersion(it) }
            tlvmaps[TAG_ESP_BOOT_VERSION]?.value?.let { bootVersion = FirmwareVersion.parseVersion(it) }
            // Only the first byte is used and it stays signed, so 0x80 gives -128.
            val value = tlvmaps[TAG_RMODULE_OUTPUT]?.value?.get(0)
            if (value != null) {
                sensorOutput = value.toInt()
            }
    }

    override val sDeviceSerialNumber: String get() {
        return ""
    }
}
