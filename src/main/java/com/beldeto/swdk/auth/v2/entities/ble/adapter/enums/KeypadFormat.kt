/*
 * Maps a keypad format code to its named entry.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter.enums

enum class KeypadFormat(val value: Int) {
    NONE(0),
    WAVELYNX(1),
    DORADO(2),
    STANDARD(3);

    companion object {
        private val VALUES = values()

        /**
         * Scans the entries in declared order and returns the first whose code matches, so 2 gives
         * DORADO and 4 gives null.
         */
        fun getByValue(value: Int): KeypadFormat? {
            for (keypadFormat in VALUES) {
                if (keypadFormat.value == value) {
                    return keypadFormat
                }
            }
            return null
        }
    }
}
