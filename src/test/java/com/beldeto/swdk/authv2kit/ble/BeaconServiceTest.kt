package com.beldeto.swdk.authv2kit.ble

import android.Manifest
import android.content.pm.PackageManager
import com.beldeto.swdk.authv2kit.wrapper.entities.BeaconWrapper
import com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.MonitorNotifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconServiceTest {

    @Test
    fun monitoredRegionsRangeOnEntryAndDeliverIBeaconsOnlyWithLocationPermission() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val beacons = BeaconService()
        assertNull(kit { beacons.initialize(app, it) }.error)
        val ranged = Recorder()
        beacons.registerDelegate(true, ranged)
        val manager = BeaconManager.getInstanceForApplication(app)
        // The monitored IDs are sorted because their order is not fixed.
        fun started() = manager.monitoredRegions.map { it.uniqueId }.sorted() to manager.rangedRegions.map { it.uniqueId }

        // without location permission the call answers with an error and nothing starts
        assertTrue(kit { beacons.startMonitoring(true, false, it) }.error is ErrorDetailV2)
        assertEquals(emptyList<String>() to emptyList<String>(), started())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // not ranging: the iBeacon region and the two wake-up regions are only monitored
        assertNull(kit { beacons.startMonitoring(false, true, it) }.error)
        assertEquals(listOf("SABRE", "SABRE_WK_1", "SABRE_WK_2") to emptyList<String>(), started())

        // leashing: being inside the region starts ranging it, and its iBeacons reach the delegate,
        // each major/minor once even when read twice
        val region = manager.monitoredRegions.single { it.uniqueId == "SABRE" }
        // The notifiers are called directly to simulate entering the region.
        manager.monitoringNotifiers.forEach { it.didDetermineStateForRegion(MonitorNotifier.INSIDE, region) }
        assertEquals(listOf("SABRE"), started().second)
        fun beacon(rssi: Int) = Beacon.Builder().setId1(UUID).setId2("7").setId3("300").setRssi(rssi).setTxPower(-59).build()
        // Both beacons share major 7 and minor 300, so only the first, at -60, reaches the
        // delegate.
        manager.rangingNotifiers.forEach { it.didRangeBeaconsInRegion(mutableListOf(beacon(-60), beacon(-70)), region) }
        val delivered = (ranged.values.single() as BeaconWrapper).beacons.single()
        assertEquals(listOf(UUID, 7, 300, -60), listOf(delivered.proximityUuid, delivered.major, delivered.minor, delivered.rssi))

        assertNull(kit { beacons.stopAll(it) }.error)
        assertEquals(emptyList<String>() to emptyList<String>(), started())
        // after stopAll monitoring starts again, this time ranging at once
        assertNull(kit { beacons.startMonitoring(true, false, it) }.error)
        assertEquals(listOf("SABRE") to listOf("SABRE"), started())
        assertNull(kit { beacons.stopMonitoring(it) }.error)
        assertEquals(emptyList<String>() to emptyList<String>(), started())
    }

    @Test
    fun aKitCallFailingOutsideTheServiceHandlerAnswersWithAnError() {
        // before initialize the leashing status throws a plain exception, not an ErrorDetailV2
        assertEquals("2", kit { LeashingService().getBleStatus(it) }.error?.code)
    }

    private companion object {
        const val UUID = "fccf3fb0-4e1c-11e6-beb8-9e71128cae77"
    }
}
