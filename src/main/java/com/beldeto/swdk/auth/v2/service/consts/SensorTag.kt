/*
 * Declares integer tag identifiers as compile-time constants in a companion object, so callers
 * read them as SensorTag.TAG_X without creating an instance.
 */
package com.beldeto.swdk.auth.v2.service.consts

/**
 * Has no members outside the companion, so an instance carries no state.
 */
class SensorTag {
    companion object {
        /**
         * Const values are inlined into the code that uses them, so changing one here needs
         * callers to be recompiled.
         */
        const val TAG_VERSION: Int = 0X00
        const val TAG_CHIP_TYPE: Int = 0X01
        /**
         * Values are not consecutive: 0x02 is skipped here, so code should not treat them as array
         * indexes.
         */
        const val TAG_TX_POWER: Int = 0X03
        const val TAG_BOOT_VERSION: Int = 0X04
        const val TAG_STM_VERSION: Int = 0X05
        const val TAG_STM_CHIP_TYPE: Int = 0X06
        const val TAG_STM_BOOT_VERSION: Int = 0X07
        const val TAG_READER_VERSION: Int = 0X08
        const val TAG_READER_SERIAL: Int = 0X09
        const val TAG_ACTIVATION_RANGE: Int = 0X0A
        const val TAG_VCC: Int = 0X0B //VCC
        const val TAG_BAT_LEVEL: Int = 0X0C
        const val TAG_ANTI_PASSBACK: Int = 0X0D
        /**
         * The sequence jumps here from 0x0D to 0x12.
         */
        const val TAG_LEASHING_ENABLE: Int = 0X12
        const val TAG_TAP_IN_OUT_DISTANCE: Int = 0X13
        const val TAG_EXTENDER_MAC_LIST: Int = 0X14
        const val TAG_RELAY_KEYPAD_INFO: Int = 0X15
        const val TAG_MIFARE_SECTORS: Int = 0X16
        const val TAG_PUSH_TO_OPEN: Int = 0X17
        const val TAG_ESP_VERSION: Int = 0X18
        const val TAG_ESP_BOOT_VERSION: Int = 0X19
        const val TAG_WIFI_SSID: Int = 0X1A
        const val TAG_WIFI_SEC_MODE: Int = 0X1B
        const val TAG_WIFI_STATE: Int = 0X1C
        const val TAG_WIFI_ANTENNA: Int = 0x1D
        const val TAG_CONFIGURATION_TIME: Int = 0x1E
        /**
         * The sequence jumps here from 0x1E to 0x40.
         */
        const val TAG_WIFI_DISCONNECT_REASON: Int = 0x40
        const val TAG_WIFI_SERVER_CONN_STATE: Int = 0x41
        const val TAG_WIFI_SERVER_POLLING_TYPE: Int = 0x42
        const val TAG_RMODULE_OUTPUT: Int = 0x43
        const val TAG_WIFI_MANUFACTURE_INFO: Int = 0x45
        const val TAG_WIFI_CONNECT_INFO: Int = 0x47
        const val TAG_PERIPHERAL_ID: Int = 0x48
        const val TAG_V2_WIFI_INFO: Int = 0x49
        /**
         * It is the only negative value, so it can never match any tag above.
         */
        const val TAG_INVALID: Int = -1
    }
}
