/*
 * Checks that a raw-LF converter made from a null format accepts a format later. It also checks
 * that an 11-digit, odd-length hex string decodes to serial 0.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

import org.junit.Assert.assertEquals
import org.junit.Test

class PacsConverterTest {
    @Test
    fun customConverterTakesAFormatAfterNullAndDecodesOddHex() {
        val converter = PacsConverter().createRawLFConverter(null) as CustomFormatConverter
        converter.setRawLFFormat("return=M")
        assertEquals(listOf("return=M"), converter.getRawLFFormats())

        assertEquals(0L, CustomFormatConverter().decodeWiegand("1A010000000").cardSerial)
    }
}
