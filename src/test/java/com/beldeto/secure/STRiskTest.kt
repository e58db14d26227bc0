/*
 * Runs STRisk collection under Robolectric and checks the JSON report that collection hands to the
 * callback. Each test starts collection with initWithOptions and blocks on a CompletableFuture
 * that the callback completes. It then reads fields directly and through DeviceInfoProvider. The
 * second test also checks that a system package is listed under systemAppList and not appList. It
 * then checks that, after a second init with no callback, DeviceInfoCollector still builds a
 * report with an app list.
 */
package com.beldeto.secure

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import com.beldeto.secure.providers.DeviceInfoProvider
import device.DeviceInfoCollector
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class STRiskTest {
    @Test
    fun reportCarriesAllLabelsAndReadsBack() {
        val context = RuntimeEnvironment.getApplication()
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // One accelerometer is added to the shadow sensor manager, which is why the sensor total
        // below must be exactly 1.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val report = CompletableFuture<JSONObject>()
        STRisk.initWithOptions(context, STRisk.Builder().callback(object : STRiskCallback {
            override fun onEvent(deviceInfo: JSONObject) {
                report.complete(deviceInfo)
            }
        }))
        // Throws TimeoutException, failing the test, if the callback has not fired within ten
        // seconds.
        val json = report.get(10, TimeUnit.SECONDS)

        val labels = json.getJSONObject("device_risk_label")
        listOf("root", "debug", "multiple", "xposed", "magisk", "hook", "emulator", "vpn").forEach {
            // Each label, read as a string, must be exactly "true" or "false".
            assertTrue(it, labels.getString(it) == "true" || labels.getString(it) == "false")
        }
        val provider = DeviceInfoProvider(json)
        assertEquals(json.getString("device_id"), provider.getDeviceInfo().deviceId)
        assertEquals(64, provider.getDeviceInfo().deviceId.length)
        assertEquals(Build.MODEL, provider.getBuildInfo().model)
        assertEquals(Build.VERSION.SDK_INT.toString(), provider.getBuildInfo().sdkVersion)
        assertEquals(1, provider.getSensorInfo().getSensorTotal())
        // org.json getBoolean accepts a boolean or the strings "true" and "false", so this holds
        // whichever form the label is stored in.
        assertEquals(labels.getBoolean("multiple"), provider.getRiskInfo().multiple)
    }

    @Test
    fun systemPackagesStayOffAppListAndARestartedRunIsAwaited() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "sys.pkg"
            // This package differs from an ordinary one only by FLAG_SYSTEM in its
            // ApplicationInfo.
            applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM }
        })
        val report = CompletableFuture<JSONObject>()
        STRisk.initWithOptions(context, STRisk.Builder().callback(object : STRiskCallback {
            override fun onEvent(deviceInfo: JSONObject) {
                report.complete(deviceInfo)
            }
        }))
        val detail = report.get(10, TimeUnit.SECONDS).getJSONObject("device_detail")
        assertFalse(detail.getString("appList").contains("sys.pkg"))
        assertTrue(detail.getString("systemAppList").contains("sys.pkg"))

        STRisk.initWithOptions(context, STRisk.Builder())
        assertTrue(DeviceInfoCollector.instance.buildReport().getJSONObject("device_detail").has("appList"))
    }
}
