/*
 * Maps each chip kind to a fixed integer code and back. Serialization goes through
 * ChipTypeSerializer, and getByValue resolves a raw code against a cached copy of the entries.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor

import com.beldeto.swdk.auth.v2.entities.protobuf.serializer.ChipTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = ChipTypeSerializer::class)
enum class ChipType(val value: Int) {
    /**
     * The codes of real chips start at 0, so -1 never matches any of them.
     */
    UNKNOWN(-1),
    NRF51(0),
    NRF52_LFHF(1),
    NRF52_USB(2),
    CYPRESS_WL(3),
    NRF52_RELAY(4),
    BLUEGIGA113_RFIDEAS(5),
    PROXESS(6),
    BGM113_RFIDEAS(7),
    NRF52_EXTENDER(8),
    NRF52_BSI(9),
    NRF52_HID_R_MODULE(10),
    NRF52_IOT_SENSOR(11),
    NRF52_INLINE(12),
    BGM111_ELACTEC(13),
    NRF52_IOT_SENSOR_USB(14),
    NRF52_EXCITOR(15),
    NRF52_BAGE_HOLDER(16),
    NRF52_INLINE_USB(17),
    NRF52_HID_R_MODULE_G3(18),
    NRF52_INLINE_G3(19),
    NRF52_USB_V2(20),
    NRF52_IOT_SENSOR_G3(21),
    NRF52_HID_R_MODULE_G4(22),
    NRF52_IOT_SENSOR_GEN4(23),
    NRF52_INLINE_G3_SECURED(24);

    companion object {
        /**
         * Cached once, so each lookup avoids a fresh call to values().
         */
        private val VALUES = values()

        fun getByValue(value: Int): ChipType? {
            // This is a linear search. A code with no entry, such as 25, gives null rather than
            // UNKNOWN.
            return VALUES.find { it.value == value }
        }
    }
}
