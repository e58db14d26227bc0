package com.beldeto.swdk.auth.v2.entities.extensions

/**
 * @property toHexStr(padding: int): String
 *
 * extension function for Int type
 */
class IntExt {
    companion object {

        /**
         * Get hex string with the uppercase value of int.
         *
         * @param padding Int default value 2.
         *
         * @return Returns hex string with the uppercase value of int, left-padded with '0' to padding length.
         */
        fun Int.toHexStr(padding: Int = 2): String {
            // A negative Int becomes "-" plus its hex digits, not two's complement; padding only
            // adds digits, so 255 gives "FF" and 5 with padding 4 gives "0005".
            return this.toString(16)
                .uppercase()
                .padStart(padding, '0')
        }

        @JvmName("toHexStrOf")
        fun toHexStr(value: Int, padding: Int = 2) = value.toHexStr(padding)
    }
}
