package app.device

import android.hardware.Sensor
import android.hardware.SensorManager
import device.probe.SafeRunner
import org.json.JSONArray
import org.json.JSONObject

/**
 * The device's sensors as JSON-array text, one object (name, vendor, type) per sensor.
 */
class SensorInfo(sensorManager: SensorManager) {
    /**
     * "" when listing fails, "[]" when the device lists no sensors.
     */
    val sensorsInfo: String = SafeRunner.runSafely({
        val array = JSONArray()
        sensorManager.getSensorList(Sensor.TYPE_ALL).forEach {
            array.put(JSONObject().put("name", it.name).put("vendor", it.vendor).put("type", it.type))
        }
        array.toString()
    }, "")
}
