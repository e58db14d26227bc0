package com.beldeto.swdk.authv2kit.ble

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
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

    /** Records what the kit hands to a one-value callback: the error, or else the value. */
    private class Recorder : AbsSwdkCallback() {
        val values = mutableListOf<Any?>()
        override fun <T1> invoke(data: T1, errorDetail: ErrorDetailV2?) {
            values.add(errorDetail ?: data)
        }
        override fun <T1, T2> invoke(t1: T1, t2: T2, swdkKitError: ErrorDetailV2?) = Unit
        override fun <T1, T2, T3> invoke(t1: T1, t2: T2, t3: T3, swdkKitError: ErrorDetailV2?) = Unit
        override fun invoke() = Unit
    }

    /** Waits for the kit's IO work and its answer on the main thread. */
    private fun awaitOne(call: (Recorder) -> Unit): Any? {
        val recorder = Recorder()
        call(recorder)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (recorder.values.isNotEmpty()) break
            Thread.sleep(10)
        }
        assertEquals(1, recorder.values.size)
        return recorder.values[0]
    }

    @Test
    fun monitoredRegionsRangeOnEntryAndDeliverIBeaconsOnlyWithLocationPermission() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val kit = BeaconService()
        assertNull(awaitOne { kit.initialize(app, it) } as? ErrorDetailV2)
        val ranged = Recorder()
        kit.registerDelegate(true, ranged)
        val manager = BeaconManager.getInstanceForApplication(app)
        fun started() = manager.monitoredRegions.map { it.uniqueId }.sorted() to manager.rangedRegions.map { it.uniqueId }

        // without location permission the call answers with an error and nothing starts
        assertTrue(awaitOne { kit.startMonitoring(true, false, it) } is ErrorDetailV2)
        assertEquals(emptyList<String>() to emptyList<String>(), started())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // not ranging: the iBeacon region and the two wake-up regions are only monitored
        assertNull(awaitOne { kit.startMonitoring(false, true, it) } as? ErrorDetailV2)
        assertEquals(listOf("SABRE", "SABRE_WK_1", "SABRE_WK_2") to emptyList<String>(), started())

        // leashing: being inside the region starts ranging it, and its iBeacons reach the delegate
        val region = manager.monitoredRegions.single { it.uniqueId == "SABRE" }
        manager.monitoringNotifiers.forEach { it.didDetermineStateForRegion(MonitorNotifier.INSIDE, region) }
        assertEquals(listOf("SABRE"), started().second)
        val beacon = Beacon.Builder().setId1(UUID).setId2("7").setId3("300").setRssi(-60).setTxPower(-59).build()
        manager.rangingNotifiers.forEach { it.didRangeBeaconsInRegion(mutableListOf(beacon), region) }
        val delivered = (ranged.values.single() as BeaconWrapper).beacons.single()
        assertEquals(listOf(UUID, 7, 300, -60), listOf(delivered.proximityUuid, delivered.major, delivered.minor, delivered.rssi))

        assertNull(awaitOne { kit.stopAll(it) } as? ErrorDetailV2)
        assertEquals(emptyList<String>() to emptyList<String>(), started())
        // after stopAll monitoring starts again, this time ranging at once
        assertNull(awaitOne { kit.startMonitoring(true, false, it) } as? ErrorDetailV2)
        assertEquals(listOf("SABRE") to listOf("SABRE"), started())
        assertNull(awaitOne { kit.stopMonitoring(it) } as? ErrorDetailV2)
        assertEquals(emptyList<String>() to emptyList<String>(), started())
    }

    private companion object {
        const val UUID = "fccf3fb0-4e1c-11e6-beb8-9e71128cae77"
    }
}
