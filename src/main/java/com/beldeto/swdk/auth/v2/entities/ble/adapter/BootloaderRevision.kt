/*
 * Pulls two bootloader firmware versions out of a tag-to-TLV map and exposes each as its version
 * description string, or as empty text when that version was never parsed.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.adapter.Tlv

class BootloaderRevision {
    var bleBootloaderVersion: FirmwareVersion? = null //BLE Firmware Image Version in Bootloader
    var stmBootloaderVersion: FirmwareVersion? = null //STM Firmware Image Version in Bootloader
    /**
     * Each field is set only when its tag carries a value, so a missing tag keeps whatever an
     * earlier parse stored rather than clearing it.
     */
    fun parse(tlvmaps: Map<Int, Tlv>) {
        tlvmaps[SensorInfo.TAG_BOOT_VERSION]?.value
            ?.let { bleBootloaderVersion = FirmwareVersion.parseVersion(it) }
        if (tlvmaps[SensorInfo.TAG_STM_BOOT_VERSION] != null) {
            tlvmaps[SensorInfo.TAG_STM_BOOT_VERSION]?.value?.let {
                stmBootloaderVersion = FirmwareVersion.parseVersion(it)
            }
        }
    }

    /**
     * Pins the Java-visible getter name to getBLEBootVersion.
     */
    @get:JvmName("getBLEBootVersion")
    val bleBootVersion: String
        get() = (if (bleBootloaderVersion != null) bleBootloaderVersion?.versionDescription else "") as String

    /**
     * Chip Boot version
     */
    val chipBootVersion: String
        get() = if (stmBootloaderVersion != null) stmBootloaderVersion!!.versionDescription else ""
}
