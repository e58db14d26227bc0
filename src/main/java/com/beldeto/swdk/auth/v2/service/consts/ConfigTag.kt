package com.beldeto.swdk.auth.v2.service.consts

/**
 * Configuration tag enum
 * @property value Configuration tag value
 */
enum class ConfigTag private constructor(val value: Int) {
    /**
     * Callers use value, not ordinal, so reordering entries does not change the numbers; keep each
     * value unique.
     */
    TAG_EXTENDER_READER_MAC(0x00),  //Extender reader mac
    TAG_EXTENDER_READER_KEY(0x01),  //Extender reader key
    TAG_RELAY_KEYPAD_FORMAT(0x02),  //Relay keypad format
    TAG_RELAY_KEYPAD_MAX_DAYS_STORE(0x03),  //Relay keypad max days store
    TAG_RELAY_OPEN_DOOR_DATA(0x04),  //Relay open door data
    TAG_RELAY_PIN_INFO(0x05),  //Relay pin info
}
