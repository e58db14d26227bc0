package com.beldeto.swdk.auth.v2.entities.adapter

import com.beldeto.swdk.auth.v2.entities.extensions.ByteArrayExt
import com.beldeto.swdk.auth.v2.entities.extensions.IntExt

/**
 * Represents a TLV (Tag-Length-Value) object.
 *
 * @param tag The tag identifier of this TLV element.
 * @param length The length of the value field in bytes.
 * @param offset The offset in the raw data where the value begins.
 * @param rawData The complete raw data containing the TLV element.
 * @property hexTag The tag value represented as a hexadecimal string.
 * @property hexLength The length value represented as a hexadecimal string.
 * @property hexData The raw data represented as a hexadecimal string, if available.
 * @property value The extracted value portion of the TLV as a byte array.
 */
class Tlv(
    val tag: Int,
    val length: Int,
    val offset: Int,
    val rawData: ByteArray?,
) {
    private val hexTag: String = IntExt.toHexStr(tag)

    private val hexLength: String = IntExt.toHexStr(length)

    private val hexData: String? = rawData?.let { ByteArrayExt.toHexStr(it) }

    var value: ByteArray? = getByteValue()

    /**
     * Copies length bytes starting at offset. For example, offset 2 and length 3 give
     * rawData[2..4]. A null rawData yields length zero bytes. An offset plus length past the end
     * of rawData throws IndexOutOfBoundsException.
     */
    private fun getByteValue(): ByteArray {
        val byteValue = ByteArray(length)
        rawData?.copyInto(byteValue, 0, offset, length + offset)
        return byteValue
    }

    /**
     * Returns the complete TLV element as a hexadecimal string.
     * The string is formatted as: tag + length + data
     *
     * @return A hexadecimal string representation of the TLV element.
     */
    fun getTlvHexString(): String {
        // hexData encodes all of rawData, not just the value slice, so the result can be longer
        // than this element.
        return hexTag + hexLength + hexData
    }
}
