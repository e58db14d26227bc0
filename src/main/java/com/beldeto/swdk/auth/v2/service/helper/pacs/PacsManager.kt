/*
 * Turns a card format name, facility code and card number into either a length-prefixed hex block
 * string or a Wiegand hex string. Both paths map the format name to a type, build a converter from
 * it, and pass the parsed numbers in one parameter object.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs

import com.beldeto.swdk.auth.v2.service.helper.pacs.converter.PacsConverter
import com.beldeto.swdk.auth.v2.service.helper.pacs.parameter.PacsParameter
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.PacsFormatTypeMapping

class PacsManager {
    companion object {
        @Throws(Exception::class)
        fun getCardBlob(
            cardFormatType: String?,
            facilityStr: String?,
            cardNumberStr: String?,
            extension: Long = 0
        ): String? {
            // Missing input gives null rather than an exception, while non-numeric strings make
            // toLong throw NumberFormatException.
            if (cardFormatType == null || facilityStr == null || cardNumberStr == null) {
                return null
            }
            val converter = this.getConverter(cardFormatType)
            val pacsParameter = PacsParameter(
                facilityStr.toLong(),
                cardNumberStr.toLong(),
                extension
            )

            // For example, "0A 1B 2C" becomes "0A1B2C", which is 3 bytes and is returned as
            // "30A1B2C". The prefix is not zero-padded, so lengths under 16 bytes give a single
            // digit.
            var data = converter?.cardBlocksHex(pacsParameter)
            // Prefix the hex payload with its byte length in hex
            return data?.replace(" ", "")?.let {
                (it.length / 2).toString(16).uppercase() + it
            }
        }

        @Throws(Exception::class)
        fun getCardWiegand(
            cardFormatType: String?,
            facilityStr: String?,
            cardNumberStr: String?,
            extension: Long = 0
        ): String? {
            if (cardFormatType == null || facilityStr == null || cardNumberStr == null) {
                return null
            }
            val converter = this.getConverter(cardFormatType)
            val pacsParameter = PacsParameter(
                facilityStr.toLong(),
                cardNumberStr.toLong(),
                extension
            )
            val cardData = converter?.cardWiegand(pacsParameter)
            return cardData?.data?.replace(" ", "")
        }

        private fun getConverter(cardFormatType: String): PacsConverter? {
            val mapping = PacsFormatTypeMapping().getType(cardFormatType)
            return PacsConverter().create(mapping)
        }
    }
}
