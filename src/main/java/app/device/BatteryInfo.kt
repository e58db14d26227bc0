/*
 * Takes a one-time snapshot of battery state at construction and turns the stored codes into
 * readable values. The constructor reads the sticky battery broadcast into four nullable fields.
 * level(), temperature(), status() and health() only read those fields, so they never refresh.
 * capacity() reads the design capacity by reflection on each call.
 */
package app.device

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import device.probe.SafeRunner

class BatteryInfo(private val context: Context) {
    private var healthCode: Int? = 0
    private var statusCode: Int? = 0
    private var levelValue: Int? = 0
    private var temperatureValue: Int? = 0

    init {
        // With a null receiver, no listener is registered; the call returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null, and null makes all four fields null.
        val intent = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            "com.permission.broadcast.td",
            null
        )
        // Health defaults to -1, which no branch of health() matches, so a missing extra reports
        // "unknown".
        healthCode = intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)
        statusCode = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
        // Raw EXTRA_LEVEL, not divided by EXTRA_SCALE.
        levelValue = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        // In tenths of a degree Celsius, so 312 means 31.2.
        temperatureValue = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
    }

    fun level(): Int = levelValue ?: 0

    fun status(): String {
        return when(statusCode) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "discharging"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "not charging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            else -> "unknown"
        }
    }

    fun temperature(): Int = temperatureValue ?: 0

    fun health(): String {
        return when (healthCode) {
            BatteryManager.BATTERY_HEALTH_COLD -> "cold"
            BatteryManager.BATTERY_HEALTH_DEAD -> "dead"
            BatteryManager.BATTERY_HEALTH_GOOD -> "good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "overheat"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "over voltage"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "unspecified failure"
            else -> "unknown"
        }
    }

    // Reads the design capacity through the hidden PowerProfile class
    fun capacity() = SafeRunner.runSafely({
        val powerProfile: Any =
            Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context::class.java)
                .newInstance(context)
        val capacity =
            Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity")
                .invoke(powerProfile)
        (capacity as Double).toString()
    }, "")

}
