/*
 * Parses raw command bytes into header fields and data, and reassembles them. An unknown
 * instruction byte or an Lc that disagrees with the frame length is rejected.
 */
package com.beldeto.swdk.desfire.models

import com.beldeto.swdk.desfire.internal.apdu.Apdu
import com.beldeto.swdk.desfire.internal.apdu.Instruction
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.desfireCheck

/**
 * A command APDU: CLA INS P1 P2 [Lc data] [Le], with a one-byte Lc.
 */
class CommandApdu(val cla: Byte, insByte: Byte, val p1: Byte, val p2: Byte, val data: ByteArray) : Apdu {
    val ins: Instruction = Instruction.get(insByte)
    val nc: Int get() = data.size

    constructor(apdu: ByteArray) : this(apdu[0], apdu[1], apdu[2], apdu[3], parseData(apdu))

    /**
     * Lc and data are written only when data is present, and a zero Le always ends the frame; for
     * example, 3 data bytes give 4+1+3+1 = 9 bytes.
     */
    override val bytes: ByteArray
        get() = byteArrayOf(cla, ins.byte, p1, p2) +
            (if (data.isEmpty()) byteArrayOf() else byteArrayOf(data.size.toByte()) + data) + 0.toByte()

    override fun toString() = "CommandApdu(ins=$ins, nc=$nc)"

    private companion object {
        fun parseData(apdu: ByteArray): ByteArray {
            desfireCheck(apdu.size >= 4, DESFireError.InvalidCommand("Command Apdu size must be >= 4"))
            // A bare 4-byte header, or a header plus Le, carries no data.
            if (apdu.size <= 5) return byteArrayOf()
            val lc = apdu[4].toInt() and 0xFF
            // Accepts the frame with or without a trailing Le; for example, Lc 3 allows 8 or 9
            // bytes in total.
            desfireCheck(apdu.size == 5 + lc || apdu.size == 6 + lc, DESFireError.InvalidCommand("Lc does not match"))
            return apdu.copyOfRange(5, 5 + lc)
        }
    }
}
