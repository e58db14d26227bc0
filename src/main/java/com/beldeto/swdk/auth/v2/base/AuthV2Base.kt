/*
 * Open base for services built on BaseService, supplying factories for the BLE data exchange
 * stack. Central and peripheral data services wrap a BluetoothCore and a BluetoothPeripheral, key
 * creators are built directly, and the framing and AES exchangers are resolved through
 * AuthV2Manager. File and permission adapters come from UtilsManager on first read, using
 * Base.context at that moment. validateDESFire depends on DesfireServiceManager having been
 * initialised.
 */
package com.beldeto.swdk.auth.v2.base

import android.app.Application

import com.beldeto.swdk.auth.v2.AuthV2Manager
import com.beldeto.swdk.auth.v2.DesfireServiceManager
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.auth.v2.internal.ble.beacon.BeaconAdapter
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.KeyCreator
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices.BleCentralDataService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices.BlePeripheralDataService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreAesExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreFramingExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.base.Base
import com.beldeto.swdk.utils.UtilsManager
import com.beldeto.swdk.utils.base.ISharingBase
import com.beldeto.swdk.utils.file.FileAdapter
import com.beldeto.swdk.utils.permission.PermissionAdapter
import kotlin.reflect.KClass

open class AuthV2Base : BaseService() {

    /**
     * Created once per object on first access and then cached.
     */
    val fileAdapter: FileAdapter by lazy {
        utilsManager(FileAdapter::class, Base.context)
    }

    val permissionAdapter: PermissionAdapter by lazy {
        utilsManager(PermissionAdapter::class, Base.context)
    }

    /**
     * Sends the context to the shared UtilsManager.
     */
    fun setApplicationContext(applicationContext: Application) {
        UtilsManager.instance.updateApplicationContext(applicationContext)
    }

    internal fun bleCentralDataService(
        bleCore: BluetoothCore,
        blePeripheral: BluetoothPeripheral
    ): BleCentralDataService = BleCentralDataService(bleCore, blePeripheral)

    internal fun blePeripheralDataService(
        bleCore: BluetoothCore,
        blePeripheral: BluetoothPeripheral
    ): BlePeripheralDataService = BlePeripheralDataService(bleCore, blePeripheral)

    /**
     * AuthV2Manager expects uuid then data service in this order.
     */
    internal fun framingExchangerService(
        uuid: String,
        iSabreDataService: ISabreDataService
    ): SabreFramingExchangerService = service(SabreFramingExchangerService::class, uuid, iSabreDataService)

    internal fun initKeyCreator(uuid: String, iCreatorSensor: ICreatorSensor): KeyCreator {
        return KeyCreator(uuid, iCreatorSensor)
    }

    /**
     * Same as the overload above, but also supplies key bytes.
     */
    internal fun initKeyCreator(
        uuid: String,
        key: ByteArray,
        iCreatorSensor: ICreatorSensor
    ): KeyCreator = KeyCreator(uuid, key, iCreatorSensor)

    internal fun initBeaconCoreService(applicationContext: Application): BeaconAdapter {
        return BeaconAdapter(applicationContext)
    }

    /**
     * getDataManager runs first, so this throws before init even when enabledDESFire is false;
     * after init, false input or missing BLE data gives false.
     */
    @Throws(ErrorDetailV2::class)
    internal fun validateDESFire(enabledDESFire: Boolean): Boolean {
        return DesfireServiceManager.get.getDataManager().isExistBleData() && enabledDESFire
    }

    /**
     * The framing exchanger is built inside AuthV2Manager from uuid and dataService, then wrapped
     * with keyCreator.
     */
    internal fun sabreAesDataExchangeService(
        uuid: String,
        dataService: ISabreDataService,
        keyCreator: KeyCreator
    ): SabreAesExchangerService = service(SabreAesExchangerService::class, uuid, dataService, keyCreator)

    companion object {
        // Parameters here are non-null, although AuthV2Manager also accepts nulls.
        fun <T : ISharingBase> utilsManager(contract: Any, vararg params: Any) = UtilsManager().getInstance<T>(contract, *params)
        fun <T : IAuthV2Base> service(contract: KClass<T>, vararg params: Any) = AuthV2Manager().getInstance<T>(contract, *params)
    }
}
