package com.beldeto.swdk.auth.v2.entities.extensions

/**
 * @property toHexStr: ByteArray<Byte>
 * extension function for ByteArray type
 */
class ByteArrayExt {

    companion object {

        /**
         * Get byte hex string value of byte
         *
         * @return Returns byte hex string value of byte
         */
        fun ByteArray.toHexStr(): String {
            // toUByte keeps negative bytes from printing as "-1"; padding gives two lowercase
            // digits per byte, so 0x0A becomes "0a" and an empty array gives "".
            return this.joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
        }

        @JvmName("toHexStrOf")
        fun toHexStr(bytes: ByteArray) = bytes.toHexStr()
    }
}
