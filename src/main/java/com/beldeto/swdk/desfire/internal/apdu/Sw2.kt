package com.beldeto.swdk.desfire.internal.apdu

import com.beldeto.swdk.desfire.internal.model.DESFireError

/**
 * DESFire status codes; STATE_LOCK is this program's own (command aborted).
 */
enum class Sw2(val value: Int) {
    /**
     * Matched by byte through get; an unlisted code throws InvalidResponse.
     */
    SUCCESS(0x00),
    ADDITIONAL_FRAME(0xAF),
    AID_NOT_FOUND(0xA0),
    FILE_NOT_FOUND(0xF0),
    NO_SUCH_KEY(0x40),
    LENGTH_ERROR(0x7E),
    AUTHENTICATION_ERROR(0xAE),
    CMD_NOT_SUPPORTED(0x1C),
    CRC_OR_MAC_NOT_MATCH(0x1E),
    NOT_ALLOW_REQUEST_CMD(0x9D),
    STATE_LOCK(0xCA);

    val byte: Byte get() = value.toByte()

    companion object {
        @Throws(DESFireError.InvalidResponse::class)
        fun get(byte: Byte): Sw2 = entries.firstOrNull { it.byte == byte }
            ?: throw DESFireError.InvalidResponse("Unknown SW2 ${byte.toUByte().toString(16)}")

        /**
         * A further frame to come counts as success too.
         */
        fun isSuccess(sw2: Sw2) = sw2 == SUCCESS || sw2 == ADDITIONAL_FRAME
    }
}
