/*
 * Pairs each APDU command kind with an integer code: Default 0, GetData 1.
 */
package com.beldeto.swdk.auth.v2.entities.adapter.enums

enum class ApduCmdType(val value: Int) {
    Default(0x00),
    GetData(0x01)
}
