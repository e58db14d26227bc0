/*
 * makeTransientByteArray returns a plain zeroed array of the given length and ignores the
 * clearEvent byte.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

internal class JCSystem {
    companion object {
        fun makeTransientByteArray(length: Short, clearEvent: Byte): ByteArray {
            return ByteArray(length.toInt())
        }
        const val CLEAR_ON_RESET: Byte = 1
        const val CLEAR_ON_DESELECT: Byte = 2
    }
}
