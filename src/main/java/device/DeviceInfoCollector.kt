/*
 * Gathers device, environment and integrity data into one DeviceInfo record on a background thread
 * and turns it into a JSON report. start stores the application context, arms a new latch and
 * queues a run on a single-thread executor. The run creates a fresh DeviceInfo, takes the callback
 * from the config, fills the record through a fixed sequence of collectors, releases the latch and
 * hands the report to the callback. buildReport waits up to one second on the latch, then builds
 * JSON from the shared deviceId and deviceInfo, so start must have run at least once before it.
 */
package device

import android.app.ActivityManager
import android.content.Context
import android.hardware.SensorManager
import app.device.BatteryInfo
import app.device.BuildInfo
import app.device.CpuInfo
import app.device.DebugInfo
import app.device.EmulatorCheck
import app.device.HookCheck
import app.device.IdentifierInfo
import app.device.LocaleInfo
import app.device.MagiskCheck
import app.device.MemoryInfo
import app.device.PackageScanner
import app.device.RootCheck
import app.device.ScreenInfo
import app.device.SensorInfo
import app.device.SettingsInfo
import app.device.VpnCheck
import app.device.XposedCheck
import com.beldeto.secure.STRiskCallback
import com.beldeto.secure.beans.DeviceInfo
import config.RiskConfig
import device.probe.DeviceInfoCollector as ReportBuilder
import device.probe.SafeRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

/** 设备信息采集入口类，对外提供单例和开始采集方法 */
class DeviceInfoCollector private constructor() {
  /**
   * A single worker thread runs the queued runs one after another, so a second start waits behind
   * a run already in progress.
   */
  private val executor = Executors.newSingleThreadExecutor()
  /**
   * Replaced by each start and counted down when a run completes, so buildReport waits for the
   * latest run.
   */
  private var latch = CountDownLatch(1)

  private lateinit var context: Context
  private lateinit var deviceId: String
  private lateinit var deviceInfo: DeviceInfo
  /**
   * Assigned inside each run from the config, and may be null, in which case the report is built
   * only on demand.
   */
  private var callback: STRiskCallback? = null

  companion object {
    /**
     * Runs once, when the companion is first initialised, which happens before instance can hand
     * out the object.
     */
    init {
      SafeRunner.run({ System.loadLibrary("safetrustsecure") })
    }

    /**
     * The synchronized lazy delegate creates exactly one collector, even when several threads ask
     * for it at once.
     */
    val instance: DeviceInfoCollector by
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceInfoCollector() }
  }

  /**
   * collectIdentifiers comes first because it sets deviceId, which buildReport needs. The latch is
   * counted down before the callback, so the buildReport call on the next line returns without
   * waiting. If a collector throws, the later collectors, the countdown and the callback are all
   * skipped.
   */
  private fun collectAll() {
    collectIdentifiers()
    collectDebugInfo()
    collectRootInfo()
    collectXposedInfo()
    collectMagiskInfo()
    collectEmulatorInfo()
    collectHookInfo()
    collectVpnInfo()
    collectBuildInfo()
    collectScreenInfo()
    collectLocaleInfo()
    collectMemoryInfo()
    collectCpuInfo()
    collectBatteryInfo()
    collectSettingsInfo()
    collectSensorInfo()
    collectAppInfo()
    latch.countDown()
    callback?.onEvent(buildReport())
  }

  private fun collectBuildInfo() {
    val buildInfo = BuildInfo()
    // Copies the build properties field by field into the current run's record.
    deviceInfo.model = buildInfo.model
    deviceInfo.manufacturer = buildInfo.manufacturer
    deviceInfo.androidVersion = buildInfo.androidVersion
    deviceInfo.sdkVersion = buildInfo.sdkVersion
    deviceInfo.kernelVersion = buildInfo.kernelVersion
    deviceInfo.fingerprint = buildInfo.fingerprint
    deviceInfo.hardware = buildInfo.hardware
    deviceInfo.product = buildInfo.product
    deviceInfo.brand = buildInfo.brand
    deviceInfo.host = buildInfo.host
    deviceInfo.display = buildInfo.display
  }

  private fun collectCpuInfo() {
    val cpuInfo = CpuInfo()
    deviceInfo.coresCount = cpuInfo.coreCount()
    deviceInfo.cpuHardware = cpuInfo.hardware()
    deviceInfo.cpuProcessor = cpuInfo.processor()
    deviceInfo.abiType = cpuInfo.supportedAbis()
  }

  private fun collectDebugInfo() {
    val debugInfo = DebugInfo()
    deviceInfo.debug = debugInfo.debugFlags()
  }

  private fun collectScreenInfo() {
    val screenInfo = ScreenInfo(context)
    deviceInfo.screenResolution = screenInfo.screenResolution()
    deviceInfo.screenInches = screenInfo.screenSize()
    deviceInfo.filesAbsolutePath = screenInfo.filesPath()
    deviceInfo.packageName = screenInfo.packageName()
    deviceInfo.harmonyOS = screenInfo.isHarmonyOs()
  }

  private fun collectIdentifiers() {
    val resolver = context.contentResolver
    val identifierInfo = IdentifierInfo(resolver)
    // The hashed identifier is kept outside deviceInfo and passed to the report builder as its own
    // argument.
    deviceId = identifierInfo.hashedId()
    deviceInfo.androidId = identifierInfo.androidId()
    deviceInfo.gsfId = identifierInfo.gsfId()
    deviceInfo.mediaDrmId = identifierInfo.drmId()
    deviceInfo.vbMetaDigest = identifierInfo.vbmetaDigest()
    deviceInfo.googleAdId = identifierInfo.advertisingId(context)
  }

  private fun collectLocaleInfo() {
    val localeInfo = LocaleInfo()
    deviceInfo.country = localeInfo.country
    deviceInfo.language = localeInfo.language
    deviceInfo.timezone = localeInfo.timezone
  }

  private fun collectEmulatorInfo() {
    val emulatorCheck = EmulatorCheck()
    deviceInfo.emulator = emulatorCheck.emulator
  }

  private fun collectHookInfo() {
    val hookCheck = HookCheck()
    deviceInfo.hook = hookCheck.hookResult()
  }

  private fun collectMagiskInfo() {
    val magiskCheck = MagiskCheck()
    deviceInfo.magisk = magiskCheck.isDetected()
  }

  private fun collectMemoryInfo() {
    // The system service is cast directly, and MemoryInfo reads its RAM and storage figures from
    // it.
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = MemoryInfo(activityManager)
    // The RAM and storage figures are stored as their string forms.
    deviceInfo.totalMemory = memoryInfo.totalMemory.toString()
    deviceInfo.availableMemory = memoryInfo.availableMemory.toString()
    deviceInfo.totalStorage = memoryInfo.totalStorage.toString()
    deviceInfo.availableStorage = memoryInfo.availableStorage.toString()
  }

  private fun collectAppInfo() {
    val packageManager = context.packageManager
    val packageScanner = PackageScanner(packageManager)
    // Installed and system apps are stored as the joined strings that PackageScanner returns, not
    // as lists.
    deviceInfo.appList = packageScanner.joinedApps()
    deviceInfo.systemAppList = packageScanner.joinedSystemApps()
  }

  private fun collectRootInfo() {
    val rootCheck = RootCheck()
    deviceInfo.root = rootCheck.root
  }

  private fun collectSensorInfo() {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val sensorInfo = SensorInfo(sensorManager)
    deviceInfo.sensorsInfo = sensorInfo.sensorsInfo
  }

  private fun collectSettingsInfo() {
    val resolver = context.contentResolver
    val settingsInfo = SettingsInfo(resolver)
    deviceInfo.adbEnabled = settingsInfo.adbEnabled
    deviceInfo.developmentSettingEnabled = settingsInfo.developmentSettingEnabled
    deviceInfo.httpProxy = settingsInfo.httpProxy
    deviceInfo.dataRoaming = settingsInfo.dataRoaming
    deviceInfo.allowMockLocation = settingsInfo.allowMockLocation
    deviceInfo.accessibilityEnabled = settingsInfo.accessibilityEnabled
    deviceInfo.defaultInputMethod = settingsInfo.defaultInputMethod
    deviceInfo.touchExplorationEnabled = settingsInfo.touchExplorationEnabled
    deviceInfo.screenBrightness = settingsInfo.screenBrightness
    deviceInfo.screenOffTimeout = settingsInfo.screenOffTimeout
  }

  private fun collectVpnInfo() {
    val vpnCheck = VpnCheck()
    // Unlike most of the other checks, the VPN check needs the context at call time.
    deviceInfo.vpn = vpnCheck.vpn(context)
  }

  private fun collectXposedInfo() {
    val xposedCheck = XposedCheck()
    deviceInfo.xposed = xposedCheck.xposed
  }

  /**
   * 创建设备风险信息对象
   *
   * @return JSONObject格式数据
   */
  fun buildReport(): JSONObject {
    // The result of await is ignored, so after the one-second timeout the report is built from
    // whatever the run has filled in so far. For example, called 300 ms into a run that takes 2 s,
    // it returns after about one second with a partly filled record. The latch field is read at
    // call time, so this waits on the latch that the most recent start created.
    SafeRunner.run({ latch.await(1000, TimeUnit.MILLISECONDS) })
    return ReportBuilder.buildReport(deviceId, deviceInfo)
  }

  /**
   * 开始进行设备信息采集和风险检测
   *
   * @param context 上下文对象
   * @param config 安全启动配置
   */
  fun start(context: Context, config: RiskConfig) {
    // The application context is kept instead of the given one, so the singleton holds no
    // reference to a shorter-lived component.
    this.context = context.applicationContext
    // The new latch is created before the run is queued, so a buildReport call made right after
    // start waits on this run and not on the previous run's released latch.
    latch = CountDownLatch(1)

    // Returns at once. Results arrive through the callback or via buildReport. Each run takes a
    // fresh object and its callback when it begins, so a run in progress keeps its own.
    executor.execute {
      deviceInfo = DeviceInfo()
      callback = config.callback
      collectAll()
    }
  }

  private fun collectBatteryInfo() {
    val batteryInfo = BatteryInfo(context)

    deviceInfo.batteryHealthStatus = batteryInfo.health()
    deviceInfo.batteryStatus = batteryInfo.status()
    // The battery level and temperature are stored as their string forms, in whatever units
    // BatteryInfo returns.
    deviceInfo.batteryLevel = batteryInfo.level().toString()
    deviceInfo.batteryTemp = batteryInfo.temperature().toString()
    deviceInfo.batteryTotalCapacity = batteryInfo.capacity()
  }
}
