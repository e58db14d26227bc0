/*
 * Defines the sealed DESFire error types and a guard that throws a given error when a condition is
 * false.
 */
package com.beldeto.swdk.desfire.internal.model

/**
 * Throws the supplied error itself, and the caller builds that error even when the check passes.
 */
internal fun desfireCheck(require: Boolean, error: DESFireError) {
    if (!require) throw error
}

/**
 * Being sealed lets a when over the subtypes be exhaustive; each subtype hands its msg to
 * Exception as the message.
 */
sealed class DESFireError(msg: String? = null) : Exception(msg) {
    data class InvalidResponse(val msg: String? = null) : DESFireError(msg)
    data class InvalidCommand(val msg: String? = null) : DESFireError(msg)
    data class ProcessAuthenticate(val msg: String? = null) : DESFireError(msg)
    data class ProcessCommand(val msg: String? = null) : DESFireError(msg)
    data class EncryptData(val msg: String? = null) : DESFireError(msg)
    data class DecryptData(val msg: String? = null) : DESFireError(msg)
    data class InternalError(val msg: String? = null) : DESFireError(msg)
    data class UnkownError(val msg: String? = null) : DESFireError(msg)
}
