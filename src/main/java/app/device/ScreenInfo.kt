/*
 * Reports screen and app facts. The resolution and diagonal size are computed once in the
 * constructor from the display's real metrics and are only returned afterwards, while the other
 * methods query on each call.
 */
package app.device

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import device.probe.SafeRunner
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Computes resolution and diagonal once at construction. If that throws, they stay "" and 0.
 */
class ScreenInfo(private val context: Context) {
    private var sizeInches: Double = 0.0
    private var mScreenResolution: String = ""

    init {
        SafeRunner.runSafely({
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            // Real metrics include the areas covered by system bars, unlike getMetrics.
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            mScreenResolution = "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"

            // Pixels divided by dpi gives inches per side. For example, 1080x2400 at 400 dpi gives
            // 2.7 and 6.0, a diagonal of about 6.5795 inches, which is stored as 6.58 after
            // HALF_UP rounding to two decimals.
            val x = (displayMetrics.widthPixels / displayMetrics.xdpi).toDouble().pow(2.0)
            val y = (displayMetrics.heightPixels / displayMetrics.ydpi).toDouble().pow(2.0)
            val screenInches = sqrt(x + y)
            sizeInches = BigDecimal(screenInches).setScale(2, RoundingMode.HALF_UP).toDouble()
        })
    }

    fun packageName(): String = SafeRunner.runSafely({ context.packageName }, "")

    fun screenSize(): Double = sizeInches

    fun screenResolution(): String = mScreenResolution

    fun isHarmonyOs(): Boolean = SafeRunner.runSafely({
        val buildExClass = Class.forName("com.huawei.system.BuildEx")
        // getOsBrand is static, so the receiver passed to invoke is ignored; false is passed as
        // the runSafely default.
        val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
        "harmony".equals(osBrand as String, ignoreCase = true)
    }, false)

    fun filesPath(): String = SafeRunner.runSafely({ context.filesDir.absolutePath }, "")

}
