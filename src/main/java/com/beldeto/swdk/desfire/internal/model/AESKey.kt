/*
 * Pairs a key number with exactly 16 bytes of key material and throws InternalError at
 * construction for any other length.
 */
package com.beldeto.swdk.desfire.internal.model

import com.beldeto.swdk.desfire.internal.extensions.hexString

class AESKey(val id: Byte, val data: ByteArray) {
    init {
        desfireCheck(data.size == 16, DESFireError.InternalError("AES key length should be 32 chars"))
    }

    override fun toString(): String {
        return "{num=$id, value=${data.hexString()}}"
    }
}
