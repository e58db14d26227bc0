/*
 * Keeps one shared instance that holds Bluetooth scan state and per-device exchanger maps, which
 * link scanned peripherals to APDU exchanges. Scan results reach didDiscoverDevice through the
 * devices delegate. It records each peripheral by uuid, but only while a scan runs and a callback
 * is registered. initExchangerService or framingInitExchangerService then looks up that uuid,
 * wraps the peripheral in a central data service and stores an exchanger in mExchangerService or
 * mFramingService. Later calls such as startService, readCommandApdu or sendResponseApdu find
 * their exchanger by uuid and throw ErrorDetailV2 when it is missing, and a link drop removes that
 * uuid from both maps.
 */
package com.beldeto.swdk.auth.v2.implementations.ble

import android.app.Application

import com.beldeto.swdk.auth.v2.DesfireServiceManager
import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.IManagementService
import com.beldeto.swdk.auth.v2.contracts.ble.IScanningService
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.adapter.ManagementContext
import com.beldeto.swdk.auth.v2.entities.converted.BluetoothPeripheralV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorCodeV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.converted.KeyCreatorV2
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IApduDataExchanger
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDevicesDelegate
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.core.IBluetoothState
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.ApduContext
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices.BleCentralDataService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreAesExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreDesfireExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreFramingExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.ApduCommandHelper
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.Mapper.mapV2
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BlueFalconAdapter
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.utils.logs.Log

import kotlinx.coroutines.delay

/**
 * The private constructor and the companion instance mean one object owns all the maps below, so
 * every caller sees the same discovered devices and exchangers.
 */
internal class ScanningServiceImpl private constructor():
  IScanningService, IDevicesDelegate,IManagementService,
  IBluetoothState, AuthV2Base() {

  /**
   * Throws a plain Exception rather than ErrorDetailV2 until initialize has set mBleCore, so scan
   * control, status and delay lookups all need initialize to run first.
   */
  private val bleCore: BluetoothCore
    get(){
      return mBleCore ?: throw Exception("Have to init session before get bluetoothCore!")
    }

  private var mBleCore: BluetoothCore? = null
  private var mDevicesScanCallback: ((device: BluetoothPeripheralV2)->Unit)? = null
  /**
   * Keyed by peripheral uuid and filled only by didDiscoverDevice; both exchanger init paths read
   * it, so a device must be discovered before an exchanger can be built for it.
   */
  private  var mDevicesDiscovered: MutableMap<String, BluetoothPeripheral> = mutableMapOf()
  /**
   * Holds, per uuid, either the exchanger built in initExchangerService, a DESFire wrapper around
   * it, or one set through setLeashingExchanger; desfireValidate and resetDesfireService swap
   * between the first two.
   */
  private val mExchangerService: MutableMap<String, IApduDataExchanger> = mutableMapOf()
  /**
   * Framing exchangers are kept apart from the map above, so both kinds can exist for the same
   * uuid; getFramingService reads only this map.
   */
  private val mFramingService: MutableMap<String, SabreFramingExchangerService> = mutableMapOf()
  private var blueStateChange : ((enabled: Boolean)->Unit)? = null

  internal companion object {
    val instance = ScanningServiceImpl()
  }

  //region IMPLEMENT FOR Discovering NEW DEVICE CBS
  override fun didDiscoverDevice(bluetoothPeripheral: BluetoothPeripheral) {
    // Results that arrive after scanning has stopped are dropped, so they do not refill a list
    // cleared by stopScanning.
    if(!getScanningStatus()){
      return
    }
    Log.v(this,"=== didDiscoverDevice",bluetoothPeripheral.uuid)
    // A peripheral is stored only when a callback is registered; with no callback it is neither
    // reported nor kept.
    mDevicesScanCallback?.let {
      it(bluetoothPeripheral.mapV2())
      mDevicesDiscovered[bluetoothPeripheral.uuid] = bluetoothPeripheral
    }
  }
  //endregion

  //region Implement For GENERAL CONFIG for Scanning
  override fun getScanningLfDelay(): Long {
    return bleCore.lfDelayInMiliSecs
  }

  override fun getScanningStatus(): Boolean {
    return bleCore.blueFalconAdapter.isScanning
  }

  override fun performScanning() {
    bleCore.performScan()
  }

  override fun stopScanning(isClearSensors: Boolean) {
    bleCore.stopScan()
    // When isClearSensors is false, discovered peripherals are kept so exchangers can still be
    // built for them after the scan ends; framing exchangers are cleared either way, while entries
    // in mExchangerService stay.
    if(isClearSensors){
      Log.d(this,"==== stopScanning clear ${mDevicesDiscovered.size} devices scanned")
      mDevicesDiscovered.clear()
    }
    Log.d(this,"==== stopScanning clear ${mExchangerService.size} exchanger ")
    mFramingService.clear()
  }

  override fun registerScanningResultEvent( connectedDevice: ((device: BluetoothPeripheralV2)->Unit)?) {
    // A null callback detaches this object as delegate and forgets every discovered device, so
    // later init calls for those uuids throw NotFoundConnectedDevice until the devices are scanned
    // again.
    if(connectedDevice == null){
      bleCore.setDevicesDelegate(null)
      mDevicesDiscovered.clear()
    } else {
      bleCore.setDevicesDelegate(this)
    }
    mDevicesScanCallback = connectedDevice
  }

  override fun initialize(context: Application){
    // A second call returns at once, so the adapter, the DESFire manager and the core are created
    // only once for the shared instance.
    if(mBleCore != null){
      Log.d(this,"scanningInstance(mBleCore) is exist =====")
      return
    }
    val bluetoothAdapter: BlueFalconAdapter = service(BlueFalconAdapter::class, context, "7a420001-3285-3812-84f2-4524897cdcba", "00001530-1212-EFDE-1523-785FEABCD123", "3420d81a-af2c-11e5-bf7f-feff819cdc9f")
    DesfireServiceManager.get.init(context)
    mBleCore = BluetoothCore(bluetoothAdapter)
  }
  //endregion

  //region Implement For GENERAL CONFIG for EXCHANGER (SabreAesDataExchangeService)

  /**
   * Creating sabreAesExchanger and Save in exchanger collection to re-use
   * @throws ErrorDetailV2
   */
  override suspend fun initExchangerService(lfContext: LfRequestContext, keyForCreator: ByteArray?, iCreatorSensor: ICreatorSensor): KeyCreatorV2{
    // connectedDevice is the uuid that serves as the key in both the discovered map and the
    // exchanger map.
    val peripheral = lfContext.connectedDevice
    val bluetoothPeripheral = mDevicesDiscovered[peripheral] ?: throw ErrorDetailV2(code = ErrorCodeV2.NotFoundConnectedDevice, message = "Could not find uuid in device discovered list")
    // A null key and an empty key both take the overload without a key, so an empty array does not
    // count as a supplied key.
    val creator = if (keyForCreator?.isNotEmpty() == true)
      initKeyCreator(peripheral,keyForCreator,iCreatorSensor)
    else
      initKeyCreator(peripheral,iCreatorSensor)
    val centralDataService  = createCentralDataService(bluetoothPeripheral)
    val exchangerService = sabreAesDataExchangeService(uuid = peripheral, dataService = centralDataService,keyCreator = creator)
    // Replaces any earlier exchanger for this uuid, including a DESFire wrapper, so each call
    // starts from the newly built exchanger.
    mExchangerService[peripheral] = exchangerService
    return creator.mapV2()
  }

  override suspend fun beginLF(lfContext: LfRequestContext, keyForCreator: ByteArray?, iCreatorSensor: ICreatorSensor) {
    Log.d(this,"===== beginLF context = ${lfContext.connectedDevice}", lfContext.connectedDevice)
    try {
      initExchangerService(lfContext, keyForCreator, iCreatorSensor)
      val scanningLfDelay = getScanningLfDelay()
      val uuid = lfContext.connectedDevice
      startService(uuid)
      // Order matters: the exchanger must exist before startService, the init package goes out
      // after one delay and the first command APDU is read after a second one. With a 200 ms
      // delay, the sequence waits 200, then 200, then 100 ms.
      delay(timeMillis = scanningLfDelay)
      sendInitPackage(lfContext, autoConnect = false, usbHandleTapOutInCentralMode = false)
      delay(timeMillis = scanningLfDelay)
      val res = readCommandApdu(uuid, lfContext.timeoutMs)
      // Only a non-empty first response triggers desfireValidate, which may replace this uuid's
      // exchanger with a DESFire wrapper; any failure is logged and rethrown unchanged.
      if(res.response != null && res.response?.isNotEmpty() == true){
        desfireValidate(uuid, res.response!!, lfContext.timeoutMs)
      }
      delay(timeMillis = scanningLfDelay / 2)
      Log.d(this,"===== beginLF done", lfContext.connectedDevice)
    } catch (e: Exception){
      Log.d(this,"===== beginLF error = ${e.stackTraceToString()}", lfContext.connectedDevice)
      throw e
    }
  }

  override suspend fun startService(uuid: String) {
    val exchangerService = getExchangerService(uuid)
    val res = exchangerService.startService()
    // Writing != true also rejects a null result, so only an explicit true counts as started.
    if(res != true){
      throw ErrorDetailV2(code = ErrorCodeV2.StartServiceError, message = "Cannot Start Service for uuid == $uuid")
    }
  }

  override suspend fun readCommandApdu(uuid: String, timeoutMs: Long): BleResponseContext {
    val exchangerService = getExchangerService(uuid)
    // The flag is read before the read call, so it shows whether desfireValidate has already
    // wrapped this uuid.
    val isOverDesfire = exchangerService is SabreDesfireExchangerService
    return BleResponseContext(uuid, isOverDesfire, exchangerService.readCommandApdu(timeoutMs))
  }

  /**
   * After stopping, any DESFire wrapper is unwrapped back to its AES exchanger, so the next
   * session starts without DESFire validation. An exchanger already removed by a link drop counts
   * as stopped.
   */
  override suspend fun stopService(uuid: String) {
    mExchangerService[uuid]?.stopService()
    resetDesfireService(uuid)
  }

  override suspend fun sendResponseApdu(uuid: String, responseApdu: ByteArray) {
    val exchangerService = getExchangerService(uuid)
    val res = exchangerService.sendResponseApdu(responseApdu)
    if(!res){
      throw ErrorDetailV2(code = ErrorCodeV2.WriteDataError, message = "Cannot Send cmd for uuid == $uuid")
    }
  }

  override suspend fun sendInitPackage(
    lfContext: LfRequestContext,
    autoConnect: Boolean,
    usbHandleTapOutInCentralMode: Boolean
  ) {
    // A missing card type or technology falls back to Lf and Mifare before the init package is
    // built; a null antiPassback is passed on as null.
    val type = lfContext.cardType ?: CardType.Lf
    val technology = lfContext.cardTechnology ?: Technology.Mifare
    val context = ApduContext(technology,type)
    Log.v(this,"==== sendInitPackage context = $lfContext",lfContext.connectedDevice)
    context.setCardData(lfContext.cardDataValue, lfContext.cardDataType)
    val exchangerService = getExchangerService(lfContext.connectedDevice)
    val initPackage = context.getInitPackage(autoConnect, usbHandleTapOutInCentralMode, lfContext.antiPassback?.toByte(), lfContext.isUniversal,validateDESFire(lfContext.enableDESFire))
    val res = exchangerService.sendInitPackage(initPackage)
    if(!res){
      throw ErrorDetailV2(code = ErrorCodeV2.WriteDataError, message = "Cannot send init package for ${lfContext.connectedDevice}")
    }
  }

  /**
   * The action runs through the exchanger for this uuid; when no exchanger exists,
   * NotFoundExchanger is thrown and the action is not run.
   */
  override fun runCoroutine(uuid: String, action: suspend () -> Unit){
    val exchangerService = getExchangerService(uuid)
    exchangerService.runCoroutine(action)
  }

  override fun registerBleConnectionChangedEvent(uuid: String, observer: Any, action: (dataConnState: DataConnectionState)->Unit) {
    val exchangerService = getExchangerService(uuid)
    // If the exchanger has no current data service, nothing is registered and the observer is
    // never called.
    exchangerService.getCurrentDataService()?.registerBleConnectionChangedEvent(observer){ action(it) }
  }
  //endregion

  //region Implement For SPECIAL CONFIG for Bluetooth Status Connection

  override fun getBleStatus(): Boolean {
    return  bleCore.isBluetoothOn()
  }

  override fun onBluetoothStateChanged(state: ((enabled: Boolean)->Unit)?) {
    // This object is registered again on each call and only the latest callback is kept; a null
    // callback stops forwarding but leaves the listener attached.
    bleCore.setBluetoothStateListener(this)
    blueStateChange = state;
  }

  //endregion

  //region FRAMING - METHOD

  override fun framingInitExchangerService(uuid: String)  {
    // Builds and stores the framing exchanger without starting it; callers follow with
    // framingStartService and framingSendInitPackage.
    val bluetoothPeripheral = mDevicesDiscovered[uuid] ?: throw ErrorDetailV2(code = ErrorCodeV2.NotFoundConnectedDevice, message = "Could not find uuid in device discovered list")
    val framingService = framingExchangerService(uuid,createCentralDataService(bluetoothPeripheral))
    framingService.let {
      this.mFramingService[uuid] = it
    }
  }

  /**
   * @throws ErrorDetailV2
   */
  override suspend fun framingInitExchangerService(manageContext: ManagementContext, retry: Int) {
    val bluetoothPeripheral = mDevicesDiscovered[manageContext.uuid] ?: throw ErrorDetailV2(code = ErrorCodeV2.NotFoundConnectedDevice, message = "Could not find uuid in device discovered list")
    val scanningLfDelay = getScanningLfDelay()
    val sabreDataService = createCentralDataService(bluetoothPeripheral)
    val framingExchangerService = framingExchangerService(manageContext.uuid,sabreDataService)
    Log.d(this,"context = $manageContext")
    val context = ApduContext(manageContext.cardTechnology, manageContext.cardType)
    val uuid = manageContext.uuid
    // Each attempt starts the exchanger, sends the init package and reads one command APDU, using
    // the same delay pattern as beginLF. A failed attempt stops the exchanger before the error is
    // rethrown to retryWith.
    ApduCommandHelper.retryWith(retry) {
      try {
        framingExchangerService.startService()
        delay(scanningLfDelay)
        val bytes = context.getInitPackage(enableDESFire = validateDESFire(manageContext.enableDesfire))
        framingExchangerService.sendInitPackage(bytes)
        delay(scanningLfDelay)
        framingExchangerService.readCommandApdu()
        delay(scanningLfDelay / 2)
      } catch (e: Exception){
        framingExchangerService.stopService()
        throw e
      }
      // The exchanger is stored only after a full attempt succeeds, so framing calls for this uuid
      // keep failing with NotFoundExchanger until then.
      mFramingService[uuid] = framingExchangerService
    }
  }

  override suspend fun framingStartService(uuid: String) {
    val framingService = getFramingService(uuid)
    framingService.startService()
  }

  override suspend fun framingReadCommandApdu(uuid: String, timeoutMs: Long): ByteArray? {
    val framingService = getFramingService(uuid)
    return framingService.readCommandApdu(timeoutMs)
  }

  override suspend fun framingStopService(uuid: String) {
    val framingService = getFramingService(uuid)
    framingService.stopService()
  }

  override suspend fun framingSendResponseApdu(uuid: String, responseApdu: ByteArray) {
    val framingService = getFramingService(uuid)
    framingService.sendResponseApdu(responseApdu)
  }

  /**
   * Framing has no delay value of its own and reuses the scanning delay.
   */
  override fun framingGetLfDelay(): Long {
    return getScanningLfDelay()
  }

  override suspend fun framingSendInitPackage(uuid: String, initPackage: ByteArray) {
    val framingService = getFramingService(uuid)
    framingService.sendInitPackage(initPackage)
  }

  override suspend fun framingSendInitPackage(manageContext: ManagementContext) {
    val context = ApduContext(manageContext.cardTechnology, manageContext.cardType)
    // Sends the init package with default options and a fixed 5000 timeout argument, whereas the
    // uuid overload sends bytes supplied by the caller.
    getFramingService(manageContext.uuid).sendInitPackage(context.getInitPackage(), 5000)
  }

  override suspend fun desfireValidate(uuid: String, initResponse: ByteArray, timeoutMs: Long): Boolean {
    val sabreService = getExchangerService(uuid)
    // Only an AES exchanger gets wrapped; an existing DESFire wrapper or any other type returns
    // false and stays unchanged.
    if (sabreService is SabreAesExchangerService) {
      val sabreDesfireExchangerService = SabreDesfireExchangerService(
        sabreService
      )
      // The wrapper is stored before validation, so it stays in place even when validate returns
      // false or throws, until resetDesfireService or a new init replaces it.
      mExchangerService[uuid] = sabreDesfireExchangerService
      return sabreDesfireExchangerService.validate(initResponse,timeoutMs)
    }
    return false
  }

  override suspend fun resetDesfireService(uuid: String) {
    val sabreService = mExchangerService[uuid]
    if (sabreService is SabreDesfireExchangerService) {
      // Puts back the AES exchanger held inside the wrapper; an exchanger of any other type is
      // left untouched.
      mExchangerService[uuid] = sabreService.aesExchangerService
    }
  }

  //endregion

  //region INTERNAL METHOD

  private fun getExchangerService(uuid: String): IApduDataExchanger{
    val exchangerService = mExchangerService[uuid]
    Log.d(this,"getExchangerService",uuid)
    if(exchangerService == null){
      throw ErrorDetailV2(code = ErrorCodeV2.NotFoundExchanger, message = "Could not find Exchanger Scanning Service uuid = $uuid")
    }
    return exchangerService
  }

  private  fun getFramingService(uuid: String): SabreFramingExchangerService{
    val framingExchangerService = mFramingService[uuid]
    if(framingExchangerService == null){
      throw ErrorDetailV2(code = ErrorCodeV2.NotFoundExchanger, message = "Could not find framing Scanning Service uuid = $uuid")
    }
    return framingExchangerService
  }

  private fun createCentralDataService(bluetoothPeripheral: BluetoothPeripheral): BleCentralDataService {
    val bleCentralDataService = bleCentralDataService(bleCore, bluetoothPeripheral)
    // Any disconnect removes both exchangers for that identifier and unregisters this observer, so
    // the next session has to rebuild them with an init call.
    bleCentralDataService.registerBleConnectionChangedEvent(this){
      if(!it.isConnected){
        Log.d(this, "==== device is disconnect so remove the exchanger service", it.identifier)
        mExchangerService.remove(it.identifier)
        mFramingService.remove(it.identifier)
        bleCentralDataService.registerBleConnectionChangedEvent(this,null)
      }
    }
    return bleCentralDataService
  }


  /**
   * Passes the change on to the callback set by onBluetoothStateChanged; when none is set, the
   * change is only logged.
   */
  override fun onStateChanged(enabled: Boolean) {
    Log.d(this, "==== Bluetooth State Changed enabled $enabled")
    blueStateChange?.invoke(enabled)
  }

  /**
   * Stores an exchanger built elsewhere under this uuid, replacing any current one, so the
   * uuid-based calls above use it without initExchangerService.
   */
  fun setLeashingExchanger(uuid: String, exchanger: IApduDataExchanger) {
    mExchangerService[uuid] = exchanger
  }

  //endregion
}
