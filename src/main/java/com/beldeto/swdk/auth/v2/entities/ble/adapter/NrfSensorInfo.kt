/*
 * Reads the STM version, STM chip type and keypad information from a tag-to-TLV map. Each field
 * keeps its previous value when its tag or value is absent, and this sensor reports an empty
 * serial number.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.Tlv
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.StmChipType

class NrfSensorInfo : SensorInfo() {
    var stmChipType: StmChipType = StmChipType.UNKNOWN
    var keypadFormat = 0
    var pinMaxDaysStore = 0

    override fun parse(tlvmaps: Map<Int, Tlv?>) {
            tlvmaps[TAG_STM_VERSION]?.value?.let { value -> firmwareVersion = FirmwareVersion.parseVersion(value) }
            // Only the first byte is used, and a code that getByValue cannot match becomes
            // UNKNOWN.
            val value: Byte? = tlvmaps[TAG_STM_CHIP_TYPE]?.value?.get(0)
            if (value != null) {
                stmChipType = StmChipType.getByValue(value.toInt()) ?: StmChipType.UNKNOWN
            }
            val keypadInfo: ByteArray? = tlvmaps[TAG_RELAY_KEYPAD_INFO]?.value
            if (keypadInfo != null) {
                // Keypad info needs at least 3 bytes: byte 0 is the format and bytes 1 and 2 are
                // the day count.
                keypadFormat = keypadInfo[0].toInt()
                // Big-endian unsigned 16-bit: bytes 0x01, 0x2C give 256 + 44 = 300; masking with
                // 0xFF stops 0xFF from becoming -1.
                pinMaxDaysStore =
                    ((keypadInfo[1].toInt() and 0xFF) shl 8) or (keypadInfo[2].toInt() and 0xFF)
            }
    }

    override val sDeviceSerialNumber: String get() {
        return ""
    }
}
