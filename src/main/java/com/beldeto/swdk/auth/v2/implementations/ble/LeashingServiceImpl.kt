/*
 * Runs a single BLE leashing service: it advertises through a BluetoothCore, records centrals that
 * connect, and gives each one its own APDU exchanger keyed by uuid. initialize must run first,
 * because every method that calls getBleCore throws until then. After registerLeashingResultEvent
 * makes this object the connect delegate and startLeashingService begins advertising,
 * didDeviceConnect stores each peripheral. initExchangerService then builds an AES exchanger for
 * that uuid and sends the init package, and it may swap the exchanger for a DESFire wrapper. Later
 * APDU reads, writes and disconnects look up that exchanger by uuid, and disconnect events or
 * stopService remove both map entries.
 */
package com.beldeto.swdk.auth.v2.implementations.ble

import android.app.Application

import com.beldeto.swdk.auth.v2.DesfireServiceManager
import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.ILeashingService
import com.beldeto.swdk.auth.v2.entities.BleConfig
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.ErrorCodeV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.converted.KeyCreatorV2
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IApduDataExchanger
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDeviceConnectDelegate
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.ApduContext
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreAesExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreDesfireExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.Mapper.mapV2
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BlueFalconAdapter
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.beldeto.swdk.utils.logs.Log

/**
 * The constructor is private and the companion holds the only instance; implementing
 * IDeviceConnectDelegate lets BluetoothCore push connect and disconnect events into the two maps
 * below.
 */
internal class LeashingServiceImpl private constructor() : AuthV2Base(), IDeviceConnectDelegate, ILeashingService {
    /**
     * Set by registerLeashingResultEvent; it is called with (uuid, true) from didDeviceConnect and
     * (uuid, false) from didDeviceDisconnect.
     */
    private var mDeviceConnectCallBack: ((String, Boolean) -> Unit)? = null
    /**
     * Stays null until initialize runs; getBleCore throws while it is null.
     */
    private var leashingInstance: BluetoothCore? = null
    /**
     * Filled only by didDeviceConnect while advertising; initExchangerService needs an entry here,
     * and getExchangerService uses it to choose its error code.
     */
    private var mDevicesConnected = mutableMapOf<String, BluetoothPeripheral>()
    /**
     * Each value is either the AES exchanger or, after desfireValidate, a
     * SabreDesfireExchangerService wrapping it; resetDesfireService swaps the wrapper back to the
     * AES exchanger.
     */
    private val mExchangerService = mutableMapOf<String, IApduDataExchanger>()

    companion object {
        // Fixed frames sent through the exchanger's sendInitPackage by the three disconnect
        // methods.
        private val DISCONNECT_CMD = "40010000".hexStringToByteArray()
        private val DISCONNECT_CMD_WITH_NO_CRED = "4001FF".hexStringToByteArray()
        private val DISCONNECT_CMD_WITH_ANTI_PASS_BACK = "4001FE".hexStringToByteArray()
        val instance = LeashingServiceImpl()
    }

    /**
     * A second call returns early, so the core keeps the Application from the first call;
     * DesfireServiceManager is set up before the core is created.
     */
    override fun initialize(context: Application) {
        if (leashingInstance != null) {
            Log.d(this, "leashingInstance is exist ====")
            return
        }
        val ble = service(BlueFalconAdapter::class, context, "7a420001-3285-3812-84f2-4524897cdcba")
        DesfireServiceManager.get.init(context)
        leashingInstance = BluetoothCore(ble)
    }

    /**
     * Fails with NotFoundConnectedDevice unless didDeviceConnect has already stored this uuid; the
     * init package here always uses autoConnect = true.
     */
    override suspend fun initExchangerService(lfContext: LfRequestContext, keyForCreator: ByteArray?, iCreatorSensor: ICreatorSensor): KeyCreatorV2 {
        val uuid = lfContext.connectedDevice
        val devicePeripheral = mDevicesConnected[uuid] ?: throw ErrorDetailV2(message = "Could not find uuid in device connected list", code = ErrorCodeV2.NotFoundConnectedDevice)
        // A null key gives null == true, which is false, so both null and empty keys take the
        // keyless initKeyCreator overload.
        val creator = if (keyForCreator?.isNotEmpty() == true) {
            initKeyCreator(uuid, keyForCreator, iCreatorSensor)
        } else {
            initKeyCreator(uuid, iCreatorSensor)
        }
        val exchangerService = sabreAesDataExchangeService(uuid, blePeripheralDataService(getBleCore(), devicePeripheral), creator)
        Log.d(this, "=======Add Sabre Leashing Service uuid = $uuid ===", uuid)
        // The exchanger is stored before desfireValidate runs, because that method reads it back
        // by uuid and replaces it.
        mExchangerService[uuid] = exchangerService

        //Start service here
        exchangerService.startService()
        val apduContext = ApduContext(Technology.Mifare, CardType.Lf)
        val initPackage = apduContext.getInitPackage(autoConnect = true, usbHandleTapOutInCentralMode = false, antiPassback = lfContext.antiPassback?.toByte(), isUniversal = lfContext.isUniversal, enableDESFire = lfContext.enableDESFire)
        if (exchangerService.sendInitPackage(initPackage)) {
            //Read Init Response
            val initResponse = exchangerService.readCommandApdu()
            if (initResponse?.isNotEmpty() == true) {
                // Any exception during DESFire validation counts as false; if the init response is
                // null or empty, initSuccess is never set, yet the creator is still returned.
                val isDesfireSuccess = runCatching { desfireValidate(uuid, initResponse, lfContext.timeoutMs) }.getOrElse {
                    false
                }
                creator.initSuccess = isDesfireSuccess
                Log.d(this, "initExchangerService: desfireSuccess = $isDesfireSuccess", uuid)
            }
            Log.d(this, "=======READ INIT RESPONSE === ${initResponse?.toHexString()}", uuid)
            return creator.mapV2()
        } else {
            throw ErrorDetailV2(message = "Cannot send init package when initExchangerService for $uuid", code = ErrorCodeV2.WriteDataError)
        }
    }

    override suspend fun startService(uuid: String) {
        getExchangerService(uuid).startService()
    }

    override suspend fun readCommandApdu(uuid: String, timeoutMs: Long): BleResponseContext {
        val dataExchanger = getExchangerService(uuid)
        // Tells the caller whether the current map entry is the DESFire wrapper rather than the
        // plain AES exchanger.
        val isOverDesfire = dataExchanger is SabreDesfireExchangerService
        val cmd = dataExchanger.readCommandApdu(timeoutMs)
        return BleResponseContext(
            uuid, isOverDesfire, cmd
        )
    }

    /**
     * If no exchanger exists, the lookup throws before the removals, so the peripheral entry and
     * the subscription stay in place and only a log line is written.
     */
    override suspend fun stopService(uuid: String) {
        try {
            getExchangerService(uuid).stopService()
            mDevicesConnected.remove(uuid)
            mExchangerService.remove(uuid)
            leashingInstance?.unSubscribeDevicePeripheral(uuid)
        } catch (ex: Exception) {
            Log.d(this, "already stopped", uuid)
        }
    }

    /**
     * A false result from the exchanger becomes a WriteDataError.
     */
    override suspend fun sendResponseApdu(uuid: String, responseApdu: ByteArray) {
        Log.d(this, "sendResponseApdu = ${responseApdu.toHexString()}", uuid)
        val dataExchanger = getExchangerService(uuid)
        if (dataExchanger.sendResponseApdu(responseApdu)) return
        throw ErrorDetailV2(message = "Cannot Send cmd for uuid == $uuid", code = ErrorCodeV2.WriteDataError)
    }

    override suspend fun sendInitPackage(lfContext: LfRequestContext, autoConnect: Boolean, usbHandleTapOutInCentralMode: Boolean) {
        // takeIf { it != null } behaves like a plain elvis here, so a null card type or technology
        // falls back to Lf or Mifare.
        val type = lfContext.cardType.takeIf { it != null } ?: CardType.Lf
        val tech = lfContext.cardTechnology.takeIf { it != null } ?: Technology.Mifare
        val context = ApduContext(tech, type).apply {
            setCardData(lfContext.cardDataValue, lfContext.cardDataType)
        }
        Log.d(this, "==== sendInitPackage context = $lfContext", lfContext.connectedDevice)
        val dataExchanger = getExchangerService(lfContext.connectedDevice)
        // Unlike initExchangerService, this passes enableDESFire through validateDESFire before
        // building the package.
        val bytesInit = context.getInitPackage(autoConnect, usbHandleTapOutInCentralMode, lfContext.antiPassback?.toByte(), lfContext.isUniversal, validateDESFire(lfContext.enableDESFire))
        if (dataExchanger.sendInitPackage(bytesInit)) return
        throw ErrorDetailV2(message = "Cannot send init package for ${lfContext.connectedDevice}", code = ErrorCodeV2.WriteDataError)
    }

    override fun runCoroutine(uuid: String, action: suspend () -> Unit) {
        getExchangerService(uuid).runCoroutine(action)
    }

    override fun registerBleConnectionChangedEvent(uuid: String, observer: Any, action: (state: DataConnectionState) -> Unit) {
        // If the exchanger has no current data service, the observer is not registered and no
        // error is raised.
        getExchangerService(uuid).getCurrentDataService()?.registerBleConnectionChangedEvent(observer, action)
    }

    override fun getBleStatus(): Boolean {
        return getBleCore().isBluetoothOn()
    }

    override suspend fun startLeashingService(config: BleConfig): Boolean {
        return getBleCore().startAdvertising(config)
    }

    /**
     * A null callback clears the core delegate and forgets every connected peripheral but leaves
     * the exchanger map as it is; a non-null callback makes this object the delegate.
     */
    override fun registerLeashingResultEvent(connectedDevice: ((uuid: String, connected: Boolean) -> Unit)?) {
        if (connectedDevice == null) {
            Log.d(this, "registerDelegate === didDeviceConnectCallBack == null")
            getBleCore().setDeviceConnectDelegate(null)
            mDevicesConnected.clear()
        } else {
            Log.d(this, "registerDelegate === didDeviceConnectCallBack != null")
            getBleCore().setDeviceConnectDelegate(this)
        }
        mDeviceConnectCallBack = connectedDevice
    }

    override suspend fun stopLeashingService(): Boolean {
        // The callback and delegate are cleared before advertising stops, so connect events from
        // here on are not recorded.
        registerLeashingResultEvent(null)
        return getBleCore().stopAdvertising()
    }

    /**
     * didDeviceConnect reads this flag, so connections that arrive while the adapter is not
     * advertising are ignored.
     */
    override fun getLeashingStatus(): Boolean {
        return getBleCore().blueFalconAdapter.isAdvertising
    }

    /**
     * The Boolean from sendInitPackage is dropped here, so a failed write does not raise an error,
     * unlike in sendInitPackage above.
     */
    override suspend fun disconnectNoCred(uuid: String) {
        getExchangerService(uuid).sendInitPackage(DISCONNECT_CMD_WITH_NO_CRED)
    }

    override suspend fun disconnect(uuid: String) {
        getExchangerService(uuid).sendInitPackage(DISCONNECT_CMD)
    }

    override suspend fun disconnectAntiPassBack(uuid: String, data: ByteArray) {
        // The caller's bytes are appended to the three-byte prefix; for example, four bytes of
        // data give a seven-byte frame.
        getExchangerService(uuid).sendInitPackage(DISCONNECT_CMD_WITH_ANTI_PASS_BACK + data)
    }

    /**
     * The body runs inside startCoroutine, so this function returns at once and the errors thrown
     * below occur in the coroutine rather than reaching the caller.
     */
    override fun reInitExchangerService(sensorName: String, lfRequestContext: LfRequestContext, autoConnect: Boolean, readResponse: Boolean, newSensor: ((ByteArray) -> Unit)?) {
        startCoroutine {
            Log.d(this, "reInitExchangerService", lfRequestContext.connectedDevice)
            val aesExchangerService = getExchangerService(lfRequestContext.connectedDevice)
            // Only an empty sensorName triggers the name query, and newSensor is called only when
            // non-empty bytes come back.
            val isReadSensor = sensorName.isEmpty()
            if (isReadSensor) {
                // Read the SABRE sensor name by sending the command 0xFF3001
                val sensorNameCommand = "FF30010000".hexStringToByteArray()
                if (!aesExchangerService.sendResponseApdu(sensorNameCommand, 5)) {
                    throw ErrorDetailV2(
                        message = "Cannot read name for ${lfRequestContext.connectedDevice}", code = ErrorCodeV2.WriteDataError
                    )
                }
                val sensorBytes = aesExchangerService.readCommandApdu(5000)
                if (sensorBytes?.isNotEmpty() == true) {
                    newSensor?.invoke(sensorBytes)
                }
            }

            val tech = lfRequestContext.cardTechnology.takeIf { it != null } ?: Technology.Mifare
            val type = lfRequestContext.cardType.takeIf { it != null } ?: CardType.Lf
            val context = ApduContext(tech, type).apply {
                setCardData(lfRequestContext.cardDataValue, lfRequestContext.cardDataType)
            }
            // usbHandleTapOutInCentralMode is left at its default, and enableDESFire goes through
            // validateDESFire, as in sendInitPackage.
            val bytesInit =
                context.getInitPackage(autoConnect, antiPassback = lfRequestContext.antiPassback?.toByte(), isUniversal = lfRequestContext.isUniversal, enableDESFire = validateDESFire(lfRequestContext.enableDESFire))
            if (aesExchangerService.sendInitPackage(bytesInit)) {
                if (readResponse) {
                    // The response is read only to take it off the channel; its value is
                    // discarded.
                    aesExchangerService.readCommandApdu()
                }
            } else {
                throw ErrorDetailV2(
                    message = "Cannot send init package when reInitExchangerService for ${lfRequestContext.connectedDevice}", code = ErrorCodeV2.WriteDataError
                )
            }
        }
    }

    override fun setExchangerToScanning(uuid: String) {
        val aesExchangerService = getExchangerService(uuid)
        // Hands over whichever exchanger is current, AES or DESFire wrapper, to the scanning
        // singleton under the same uuid.
        ScanningServiceImpl.instance.setLeashingExchanger(uuid, aesExchangerService)
    }

    /**
     * Wraps the exchanger only if the current entry is the plain AES one; the wrapper replaces the
     * map entry before validate runs, so it stays even when validate returns false or throws. A
     * second call finds the wrapper and returns false.
     */
    override suspend fun desfireValidate(uuid: String, initResponse: ByteArray, timeoutMs: Long): Boolean {
        val dataExchanger = getExchangerService(uuid)
        if (dataExchanger is SabreAesExchangerService) {
            val validateDesfireExchangerService = SabreDesfireExchangerService(dataExchanger)
            mExchangerService[uuid] = validateDesfireExchangerService
            return validateDesfireExchangerService.validate(initResponse, timeoutMs)
        }
        return false
    }

    /**
     * Does nothing when the uuid has no entry or the entry is already AES; otherwise it puts back
     * the AES exchanger held inside the wrapper.
     */
    override suspend fun resetDesfireService(uuid: String) {
        val dataExchanger = mExchangerService[uuid]
        if (dataExchanger == null || dataExchanger !is SabreDesfireExchangerService) return
        mExchangerService[uuid] = dataExchanger.aesExchangerService
    }

    override fun isSupportLeashing(): Boolean {
        return getBleCore().isSupportLeashing()
    }

    /**
     * The peripheral is stored before the callback runs, so the callback can go straight on to
     * initExchangerService for that uuid.
     */
    override fun didDeviceConnect(bluetoothPeripheral: BluetoothPeripheral) {
        if (!getLeashingStatus()) return
        //Save connected Device to use when creating the exchanger service
        mDevicesConnected[bluetoothPeripheral.uuid] = bluetoothPeripheral
        mDeviceConnectCallBack?.let {
            Log.d(this, "===LEASHING DEVICE CONNECTED ${bluetoothPeripheral.name}", bluetoothPeripheral.uuid)
            it.invoke(bluetoothPeripheral.uuid, true)
        }
    }

    /**
     * Both entries are removed whether or not an exchanger was ever created, and the callback then
     * gets false.
     */
    override fun didDeviceDisconnect(bluetoothPeripheral: BluetoothPeripheral) {
        //Remove device from connected device map
        mDevicesConnected.remove(bluetoothPeripheral.uuid)
        //Remove exchanger from exchanger map
        mExchangerService.remove(bluetoothPeripheral.uuid)
        Log.d(this, "===LEASHING DEVICE DISCONNECTED ${bluetoothPeripheral.name}", bluetoothPeripheral.uuid)
        mDeviceConnectCallBack?.invoke(bluetoothPeripheral.uuid, false)
    }

    /**
     * This and the next three delegate callbacks only log and change no state.
     */
    override fun didDiscoverServices(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "=== LEASHING DEVICE DISCOVER SERVICE ===")
    }

    override fun didDiscoverCharacteristc(value: BluetoothPeripheral) {
        Log.d(this, "=== LEASHING DEVICE DISCOVER CHARACTERIST ===")
    }

    override fun didRssiChange(bluetoothPeripheral: BluetoothPeripheral) {
        Log.d(this, "=== LEASHING DEVICE RSSI CHANGE ===")
    }

    override fun didMtuChange(bluetoothPeripheral: BluetoothPeripheral, mtuValue: Int) {
        Log.d(this, "=== didMtuChange === $mtuValue")
    }

    /**
     * A connected uuid without an exchanger raises NotFoundExchanger, and an unknown uuid raises
     * DeviceAlreadyDisconnected. Once registerLeashingResultEvent(null) has cleared the peripheral
     * map, every lookup miss is reported as disconnected.
     */
    private fun getExchangerService(uuid: String): IApduDataExchanger {
        return mExchangerService[uuid] ?: if (mDevicesConnected.containsKey(uuid)) {
            throw ErrorDetailV2(
                message = "Could not find Exchanger Leashing Service uuid = $uuid", code = ErrorCodeV2.NotFoundExchanger
            )
        } else {
            throw ErrorDetailV2(message = "Device $uuid already disconnected", code = ErrorCodeV2.DeviceAlreadyDisconnected)
        }
    }

    /**
     * Throws a plain Exception rather than ErrorDetailV2 when initialize has not run.
     */
    private fun getBleCore(): BluetoothCore {
        leashingInstance?.let {
            return it
        } ?: throw Exception("Have to init session before get bluetoothCore!")
    }
}
