/*
 * Maps each bootloader kind to an integer code from 0 to 3, with Unknown 0.
 */
package com.beldeto.swdk.auth.v2.entities.adapter.enums

enum class BleBootLoaderType(val value: Int) {
    Unknown(0x00),
    BleSecureBootloader(0x01),
    MasterI2cSecureBootloader(0x02),
    BleBootloader(0x03)
}
