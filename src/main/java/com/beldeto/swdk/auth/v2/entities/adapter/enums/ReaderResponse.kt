/*
 * Maps reader outcomes to integer codes: Error 0, Success 1, NotSupport 2.
 */
package com.beldeto.swdk.auth.v2.entities.adapter.enums

enum class ReaderResponse(val value: Int) {
    Error(0x0000),
    Success(0x0001),
    NotSupport(0x0002)
}
