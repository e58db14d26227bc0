/*
 * Checks both SerialParserHelper constructors: one splits a 16-character serial into its two ids,
 * and the other builds the serial from two numbers.
 */
package com.beldeto.swdk.auth.v2.service.helper

import org.junit.Assert.assertEquals
import org.junit.Test

class SerialParserHelperTest {
    @Test
    fun splitsSerialAndBuildsItBack() {
        val parsed = SerialParserHelper("0000AB120000CD34")
        assertEquals("AB12", parsed.credentialSystemId)
        assertEquals("CD34", parsed.sensorId)

        val built = SerialParserHelper(0xAB12, 0xCD34)
        // Each id is padded to eight hex digits and lower-cased, so 0xAB12 gives 0000ab12.
        assertEquals("0000ab120000cd34", built.manufactureDataID)
        assertEquals("ab12", built.credentialSystemId)
        assertEquals("cd34", built.sensorId)
    }
}
