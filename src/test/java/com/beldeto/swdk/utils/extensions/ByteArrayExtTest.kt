/*
 * Pins the behaviour of three ByteArrayExt conversions: toInt, toSerial and checkAndStripValue.
 */
package com.beldeto.swdk.utils.extensions

import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.checkAndStripValue
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toInt
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toSerial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ByteArrayExtTest {
    @Test
    fun toIntReadsLittleEndianBytesAsUnsigned() {
        // 80 01 gives 0x0180, which is 384. The first byte is least significant, and 0x80 is not
        // sign-extended.
        assertEquals(0x0180, byteArrayOf(0x80.toByte(), 0x01).toInt())
    }

    @Test
    fun toSerialOfShortManufacturerDataIsItsHex() {
        assertEquals("0102A0FF", byteArrayOf(1, 2, 0xA0.toByte(), 0xFF.toByte()).toSerial())
    }

    @Test
    fun checkAndStripValueOfAOneByteResponseReportsFailure() {
        var data: ByteArray? = null
        // One byte yields false, and the callback still receives an empty array rather than null.
        assertFalse(byteArrayOf(0x90.toByte()).checkAndStripValue { data = it })
        assertEquals(0, data?.size)
    }
}
