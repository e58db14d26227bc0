/*
 * Splits one decimal card number into facility and serial for the CASI40 layouts, and ignores the
 * facility argument. Block output still goes through CASI40Converter's serial change. Wiegand
 * output goes straight to the inherited implementation.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

import com.beldeto.swdk.auth.v2.service.helper.pacs.format.AlignData

class CASI40NoFacilityConverter : CASI40Converter() {
    open override fun doCardBlocks(facility: Long, cardSerial: Long, extend: Long): ByteArray {
        return super.doCardBlocks(getFacility(cardSerial), getCardSerial(cardSerial), extend)
    }

    @Throws(Exception::class)
    override fun doCardWiegand(facility: Long, cardSerial: Long, extend: Long, alignData: AlignData) : ByteArray {
        return super.doCardWiegand(getFacility(cardSerial), getCardSerial(cardSerial), extend, alignData);
    }

    @Throws(Exception::class)
    private fun getFacility(cardSerial: Long): Long {
        // The number is zero-padded to 12 digits, and the first six digits become the facility.
        // For example, 1234567 becomes 000001234567, which gives facility 1. Any half that holds a
        // minus sign parses to null, and that half becomes 0.
        val cardSerialStr = "" + cardSerial
        return if (cardSerialStr.length > 12) {
            throw Exception("card number must be lesser 13 digits")
        } else cardSerialStr.padStart(12, '0').substring(0, 6).toLongOrNull() ?: 0

    }

    @Throws(Exception::class)
    private fun getCardSerial(cardSerial: Long): Long {
        val cardSerialStr = "" + cardSerial
        return if (cardSerialStr.length > 12) {
            throw Exception("card number must be lesser 13 digits")
        } else cardSerialStr.padStart(12, '0').substring(6).toLongOrNull() ?: 0
    }
}
