/*
 * Builds command and response APDU objects through two wrappers with opposite failure policies.
 * nullable logs any construction failure and returns null, for lenient parsing of raw bytes.
 * nonNull rethrows a DESFireError unchanged and wraps any other failure, for strict building.
 * cmd7816 uses neither, so its constructor errors reach the caller as thrown.
 */
package com.beldeto.swdk.desfire.internal.extensions

import com.beldeto.swdk.desfire.internal.apdu.Instruction
import com.beldeto.swdk.desfire.internal.apdu.Sw1
import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.logger.DesfireLogger
import com.beldeto.swdk.desfire.models.CommandApdu
import com.beldeto.swdk.desfire.models.ResponseApdu

/**
 * Uses class byte 0x90, the instruction's byte and zero for both parameter bytes.
 */
@Throws(DESFireError.InvalidCommand::class)
internal fun cmd7816(ins: Instruction, data: ByteArray) = CommandApdu(0x90.toByte(), ins.byte, 0x00.toByte(), 0x00.toByte(), data)

internal fun ByteArray.commandApdu() = nullable {
    CommandApdu(this)
}

/**
 * The first status byte is always Sw1.Iso7816, and any failure reaches the caller as a
 * DESFireError.
 */
internal fun responseApdu(
    status: Sw2,
    data: ByteArray? = null
) = nonNull { ResponseApdu(Sw1.Iso7816, status, data) }

/**
 * The name is needed because this extension compiles to the same JVM signature as the top-level
 * responseApdu(Sw2, ByteArray?).
 */
@JvmName("responseApduOf")
internal fun Sw2.responseApdu(data: ByteArray? = null) = responseApdu(this, data)

internal fun responseApdu(apdu: ByteArray) = nullable {
    ResponseApdu(apdu)
}

// Logs the failure and returns null instead of throwing
internal fun <R> nullable(block: () -> R): R? = runCatching { block() }.onFailure {
    DesfireLogger.d("DESFireError", it.message ?: "Unknown error")
}.getOrNull()

// Rethrows DESFireError as is, wraps any other failure in DESFireError.UnkownError
internal fun <R> nonNull(block: () -> R): R = runCatching { block()!! }.onFailure {
    throw when (it is DESFireError) {
        true -> it
        else -> DESFireError.UnkownError(it.message)
    }
}.getOrThrow()
