/*
 * Checks TlvHelper.parseTlv on a long-form length, on a second TLV that follows it, and on parsing
 * from a start index.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.desfire.stub.DesfireReaderStub.Companion.hex
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class TlvHelperTest {
    @Test
    fun parsesLongLengthsHighTagsAndATlvAtAStartIndex() {
        // a 128-byte value (length 81 80), then tag 0x90
        val parsed = TlvHelper.parseTlv(hex("018180") + ByteArray(128) + hex("900105"))
        assertEquals(setOf(1 to 128, 0x90 to 1), parsed.values.map { it.tag to it.length }.toSet())
        // From index 1 the parser reads tag 01, length 02 and value AABB, and the leading 00 is
        // not read.
        assertArrayEquals(hex("AABB"), TlvHelper.parseTlv(hex("000102AABB"), 1)?.value)
    }
}
