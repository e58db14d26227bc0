/*
 * Base type for sensor details read from BLE TLV data: each subclass fills its own fields in parse
 * and supplies a serial number, and the companion holds the tag numbers that key the map.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.Tlv

abstract class SensorInfo {

    /**
     * Stays null until a subclass or caller assigns it.
     */
    var firmwareVersion: FirmwareVersion? = null

    /**
     * Values can be null, so a tag that is present as a key may still carry no data.
     */
    abstract fun parse(tlvMap: Map<Int, Tlv?>)
    abstract val sDeviceSerialNumber: String

    companion object {
        /**
         * Mobile Flash TIN SDK List
         */
        const val TAG_STM_VERSION = 0x05
        const val TAG_STM_BOOT_VERSION = 0x07
        const val TAG_STM_CHIP_TYPE = 0x06
        const val TAG_BOOT_VERSION = 0x04
        const val TAG_READER_VERSION = 0x08
        const val TAG_READER_SERIAL = 0x09
        /**
         * Some tags are in decimal and some in hex: 24 is 0x18, and 20 is 0x14, next to 0x15 for
         * relay keypad info.
         */
        const val TAG_ESP_VERSION = 24
        const val TAG_ESP_BOOT_VERSION = 25
        const val TAG_EXTENDER_MAC_LIST = 20
        const val TAG_RMODULE_OUTPUT = 0x43
        const val TAG_RELAY_KEYPAD_INFO = 0x15
    }
}
