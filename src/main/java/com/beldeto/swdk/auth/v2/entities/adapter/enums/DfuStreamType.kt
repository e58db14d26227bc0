package com.beldeto.swdk.auth.v2.entities.adapter.enums

/**
 * Stream types.
 */
enum class DfuStreamType(value: Long) {
    /**
     * Invalid type
     */
    Unknown(0x0001),

    /**
     * A ZIP File stream
     */
    ZipStream(0x0002),

    /**
     * ST firmware upgrade zip File stream
     */
    StfStream(0x0003)
}
