/*
 * Checks that SafetrustBeaconFilter.scanFilters returns a single ScanFilter keyed on manufacturer
 * id 0x004C, whose 23-byte data begins 02 15 FC CF.
 */
package org.altbeacon.beacon.service.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.le.ScanFilter;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafetrustBeaconFilterTest {
    @Test
    public void filterMatchesIBeaconPrefixAndProximityUuidOnly() {
        List<ScanFilter> filters = SafetrustBeaconFilter.scanFilters();

        assertEquals(1, filters.size());
        ScanFilter filter = filters.get(0);
        assertEquals(0x004c, filter.getManufacturerId());
        byte[] data = filter.getManufacturerData();
        assertEquals(23, data.length);
        assertArrayEquals(new byte[] {0x02, 0x15, (byte) 0xfc, (byte) 0xcf}, Arrays.copyOf(data, 4));
        byte[] mask = filter.getManufacturerDataMask();
        byte[] expected = new byte[23];
        Arrays.fill(expected, 0, 18, (byte) 0xFF);
        // The mask is 0xFF over the first 18 bytes, the prefix and proximity UUID, and zero over
        // the last 5, so any values there still match.
        assertArrayEquals(expected, mask);
    }
}
