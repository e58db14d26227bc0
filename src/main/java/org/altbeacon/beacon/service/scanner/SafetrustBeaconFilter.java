/*
 * Builds the Bluetooth LE scan filter list that limits scanning to advertisements whose
 * manufacturer data, under company id 0x004c, carries one fixed iBeacon prefix and proximity UUID,
 * whatever their major, minor and tx power. The pattern it matches is a shared static array that
 * setBeaconFilter can replace, so any scanFilters call made after a replacement builds its filter
 * from the new bytes.
 */
package org.altbeacon.beacon.service.scanner;

import android.bluetooth.le.ScanFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SafetrustBeaconFilter {
    // iBeacon prefix and proximity UUID, followed by major, minor and tx power
    private static byte[] beaconFilter = {0x02, 0x15, (byte) 0xfc, (byte) 0xcf, 0x3f, (byte) 0xb0, 0x4e, 0x1c, 0x11, (byte) 0xe6, (byte) 0xbe, (byte) 0xb8, (byte) 0x9e, 0x71, 0x12, (byte) 0x8c, (byte) 0xae, 0x77, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Returns a new single-element list on each call, and the shared pattern array is passed to
     * the builder as it is. The builder rejects data and mask of different lengths, so the pattern
     * must stay 23 bytes to line up with the 23-byte mask.
     */
    public static final List<ScanFilter> scanFilters() {

        List<ScanFilter> scanFilters = new ArrayList<>();

        ScanFilter.Builder scanFilter = new ScanFilter.Builder();
        // the mask matches prefix and UUID only; major, minor and tx power are ignored
        scanFilter.setManufacturerData(
                0x004c, //apple id
                SafetrustBeaconFilter.beaconFilter,
                new byte[]{
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        (byte) 0xFF,
                        0x00,
                        0x00,
                        0x00,
                        0x00,
                        0x00
                });
        scanFilters.add(scanFilter.build());

        return scanFilters;
    }

    public static void setBeaconFilter(byte[] beaconFilter) {
        Log.w("SafetrustBeaconFilter", "!!!This is for development purpose, shouldn't include in production!!!");
        // The array is stored without any check, so callers must pass 23 bytes to match the mask
        // that scanFilters builds.
        SafetrustBeaconFilter.beaconFilter = beaconFilter;
    }
}
