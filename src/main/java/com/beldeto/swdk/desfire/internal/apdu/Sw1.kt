package com.beldeto.swdk.desfire.internal.apdu

import com.beldeto.swdk.desfire.internal.model.DESFireError

/**
 * First status byte: 0x91 for DESFire wrapped in ISO 7816, 0x90 for a plain ISO status.
 */
enum class Sw1(val value: Int) {
    Iso7816(0x91),
    Normal(0x90);

    val byte: Byte get() = value.toByte()

    companion object {
        // Any other byte throws, e.g. 0x6A.
        @Throws(DESFireError.InvalidResponse::class)
        fun get(byte: Byte): Sw1 = entries.firstOrNull { it.byte == byte }
            ?: throw DESFireError.InvalidResponse("Unknown SW1 ${byte.toUByte().toString(16)}")
    }
}
