/*
 * Checks that RangeAdjust's power and distance lists skip empty RSSI fields. Two set values give
 * two entries in each list, and blanking rssi_2 and rssi_3 leaves none.
 */
package com.beldeto.swdk.auth.v2.entities.sensor

import org.junit.Assert.assertEquals
import org.junit.Test

class RangeAdjustTest {
    @Test
    fun givesOnlyTheSetRssiFields() {
        val range = RangeAdjust("1", "Door", "android", "Pixel", "chip", "", "-60", "-70")
        assertEquals(listOf(-60, -70) to listOf(60, 90), range.getPreversePowers() to range.getPreverseDistancesCm())
        assertEquals(emptyList<Int>(), range.copy(rssi_2 = "", rssi_3 = "").getPreversePowers())
    }
}
