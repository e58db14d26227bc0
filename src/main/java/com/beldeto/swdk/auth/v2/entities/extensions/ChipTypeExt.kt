package com.beldeto.swdk.auth.v2.entities.extensions

import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.ChipType
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.ChipType.*
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.StmChipType
import com.beldeto.swdk.auth.v2.entities.sensor.Version

/**
 * @property isUsbKeyboard(stm: StmChipType): Boolean
 * @property isBSIorProxess: Boolean
 * @property isDecal: Boolean
 * @property isSupportCustomMode: Boolean
 * @property isSupportAuthCommandV2(version: Version?): Boolean
 * @property isSupportRelayLockMode: Boolean
 * @property isSupportWifi: Boolean
 * @property isRelay: Boolean
 * @property isInline: Boolean
 * @property isInlineG3: Boolean
 * @property isRelayOrInline: Boolean
 * @property isHidRModule: Boolean
 * @property isHidRModuleG3orG4: Boolean
 * @property isIotSensorG3orG4: Boolean
 * @property isIotSensor: Boolean
 * @property isUsb: Boolean
 *
 * extension function for ChipType (from enum type)
 */
object ChipTypeExt {


    /**
     * Requires both the NRF52_USB chip and the USB_KEYBOARD STM type; any other chip is false
     * whatever stm is.
     */
    fun ChipType.isUsbKeyboard(stm: StmChipType): Boolean = isUsb && stm == StmChipType.USB_KEYBOARD

    val ChipType.isBSIorProxess: Boolean get() = this == ChipType.NRF52_BSI || this == ChipType.PROXESS

    val ChipType.isDecal: Boolean get() = this == ChipType.NRF52_LFHF

    /**
     * is support Custom Mode
     * [relay, inline, hidRModule, CYPRESS_WL, BGM113_RFIDEAS] return true
     * else return false
     */
    val ChipType.isSupportCustomMode: Boolean
        get() = isRelayOrInline || isHidRModule || this == ChipType.CYPRESS_WL || this == ChipType.BGM113_RFIDEAS

    /**
     * is support Auth Command V2
     *
     * @param version Version
     *
     * Wifi-capable chips with a build number above 230 return true
     * else return false
     *
     */
    fun ChipType.isSupportAuthCommandV2(version: Version?): Boolean {
        // A null version counts as build -1, so it is never supported; build 230 itself is false
        // and only 231 and above pass.
        return isSupportWifi && (version?.build ?: -1) > 230
    }

    /**
     * is support Relay Lock Mode
     *
     * [relay, inline, bsi, proxess, iotSensor] fw return true
     * else return false
     */
    val ChipType.isSupportRelayLockMode: Boolean
        get() = isRelayOrInline || isBSIorProxess || isIotSensor

    /**
     * is support Wifi
     *
     * [iotSensor, hidRModule, inline, NRF52_IOT_SENSOR_USB] return true
     * else return false
     */
    val ChipType.isSupportWifi: Boolean
        get() = isIotSensor || isHidRModule || isInline || this == NRF52_IOT_SENSOR_USB

    /**
     * Only NRF52_RELAY counts as a relay, so a relay supports custom and relay lock modes but not
     * Wifi.
     */
    private val ChipType.isRelay: Boolean
        get() = this == NRF52_RELAY

    /**
     * Inline includes both G3 variants, so G3 inline chips also count for Wifi and relay lock
     * mode.
     */
    private val ChipType.isInline: Boolean get() = isInlineG3 || this == NRF52_INLINE || this == NRF52_INLINE_USB

    private val ChipType.isInlineG3: Boolean get() = this == NRF52_INLINE_G3 || this == NRF52_INLINE_G3_SECURED

    private val ChipType.isRelayOrInline: Boolean get() = isRelay || isInline

    /**
     * is HID RModule of any generation
     */
    val ChipType.isHidRModule: Boolean
        get() = isHidRModuleG3orG4 || this == NRF52_HID_R_MODULE

    /**
     * Kept separate from NRF52_HID_R_MODULE so the generation check doesn't need the
     * first-generation chip.
     */
    private val ChipType.isHidRModuleG3orG4: Boolean
        get() = this == NRF52_HID_R_MODULE_G3 || this == NRF52_HID_R_MODULE_G4

    private val ChipType.isIotSensorG3orG4: Boolean
        get() = this == NRF52_IOT_SENSOR_G3 || this == NRF52_IOT_SENSOR_GEN4

    /**
     * Includes G3 and GEN4 but not NRF52_IOT_SENSOR_USB, which isSupportWifi lists separately and
     * relay lock mode leaves out.
     */
    private val ChipType.isIotSensor: Boolean
        get() = isIotSensorG3orG4 || this == NRF52_IOT_SENSOR

    private val ChipType.isUsb: Boolean
        get() = this == NRF52_USB
}
