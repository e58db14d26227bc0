/*
 * Maps named response outcomes to 16-bit status code values, such as Success to 0x9000 and Unknow
 * to 0x0000.
 */
package com.beldeto.swdk.auth.v2.entities.enums

internal enum class ResponseCode(val value: Int) {
    Unknow(0x0000),
    Success			        (0x9000),
    NoSupport				(0x6D00),
    WrongDataLength         (0x6700),
    ResetError              (0x6400),
    SetDataFail             (0x6401),
    DataInvalid             (0x6988),
    Timeout                 (0x6A82),
    StSecurityError         (0x6982),
}
