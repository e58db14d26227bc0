/*
 * Maps command bytes to named DESFire and ISO instructions and back, so that parsed APDUs are
 * checked against the supported set.
 */
package com.beldeto.swdk.desfire.internal.apdu

import com.beldeto.swdk.desfire.internal.model.DESFireError

/**
 * DESFire instruction bytes; CONNECT is the ISO SELECT that opens a session.
 */
enum class Instruction(val value: Int) {
    CONNECT(0xA4),
    SELECT_APPLICATION(0x5A),
    GET_CARD_UID(0x51),
    EV1_AUTHENTICATE(0xAA),
    EV2_AUTHENTICATE(0x71),
    ADDITIONAL_FRAME(0xAF),
    EV1_READ_DATA(0xBD),
    EV2_READ_DATA(0xAD),
    EV1_WRITE_DATA(0x3D),
    EV2_WRITE_DATA(0x8D);

    val byte: Byte get() = value.toByte()

    companion object {
        // The comparison uses signed bytes, so 0xAA matches the Byte -86; an unlisted byte throws
        // InvalidCommand with its hex value, for example "6" for 0x06.
        @Throws(DESFireError.InvalidCommand::class)
        fun get(byte: Byte): Instruction = entries.firstOrNull { it.byte == byte }
            ?: throw DESFireError.InvalidCommand("Unknown instruction ${byte.toUByte().toString(16)}")
    }
}
