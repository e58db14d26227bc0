/*
 * Each firmware type is one distinct bit (1, 2, 4, 8) and None is zero, so types can be combined
 * as a mask.
 */
package com.beldeto.swdk.auth.v2.entities.adapter.enums

enum class FirmwareType(val value: Long) {
    None(0x00000000),
    SoftDevice(0x00000001),
    BootLoader(0x00000002),
    Application(0x00000004),
    STMApplication(0x00000008)
}
