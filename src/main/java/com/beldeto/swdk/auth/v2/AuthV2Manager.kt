/*
 * Resolves a requested contract class to a ready object: getInstance on any AuthV2Manager forwards
 * to the single companion-held manager, whose doGetInstance matches the KClass by equality and
 * builds or fetches the implementation. Arguments are read by position and cast, so a wrong type
 * or too few arguments throws ClassCastException or ArrayIndexOutOfBoundsException at the call.
 * Some contracts return shared objects (instance or getInstance()), while others are newly built
 * on every call. A contract not listed throws an Exception naming the class.
 */
package com.beldeto.swdk.auth.v2

import android.app.Application

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.IBeaconService
import com.beldeto.swdk.auth.v2.contracts.ble.ILeashingService
import com.beldeto.swdk.auth.v2.contracts.ble.IManagementService
import com.beldeto.swdk.auth.v2.contracts.ble.IScanningService
import com.beldeto.swdk.auth.v2.contracts.config.IConfigService
import com.beldeto.swdk.auth.v2.contracts.desfire.IDESFireDataManager
import com.beldeto.swdk.auth.v2.contracts.helper.IAccessHelperService
import com.beldeto.swdk.auth.v2.entities.adapter.IKeyCreator
import com.beldeto.swdk.auth.v2.implementations.ble.BeaconServiceImpl
import com.beldeto.swdk.auth.v2.implementations.ble.LeashingServiceImpl
import com.beldeto.swdk.auth.v2.implementations.ble.ScanningServiceImpl
import com.beldeto.swdk.auth.v2.implementations.config.ConfigServiceImpl
import com.beldeto.swdk.auth.v2.implementations.desfire.DESFireDataManager
import com.beldeto.swdk.auth.v2.implementations.helper.AccessHelperServiceImpl
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreAesExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger.SabreFramingExchangerService
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BlueFalconAdapter

import kotlin.reflect.KClass

class AuthV2Manager {
    /**
     * Get instance of generic type T you want to create
     * @param contract define an object of Class<Generic>
     * @param params using to init instance
     * @return instance of the generic type or throw exception if implementation is not found
     */
    fun <T : IAuthV2Base> getInstance(contract: KClass<T>, vararg params: Any?): T = instance.doGetInstance(contract, *params)

    /**
     * The cast to T is unchecked, so a mismatch between contract and result surfaces only where
     * the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : IAuthV2Base> doGetInstance(contract: Any, vararg params: Any?): T {
        return when (contract) {
            BlueFalconAdapter::class -> {
                // Parameters after the first two are the central names
                val listCentral = arrayListOf<String>()
                // With (app, "name", "A", "B") the list is ["A", "B"]; with exactly two arguments
                // it stays empty.
                if (params.size > 2) for (i in 2..params.lastIndex) listCentral.add(params[i] as String)
                BlueFalconAdapter(
                    params[0] as Application,
                    params[1] as String,
                    listCentral
                )
            }

            SabreFramingExchangerService::class ->
                SabreFramingExchangerService(params[0] as String, params[1] as ISabreDataService)

            SabreAesExchangerService::class -> {
                // Builds its own framing exchanger from arguments 0 and 1 and wraps it; argument 2
                // supplies the key creator.
                SabreAesExchangerService(
                    SabreFramingExchangerService(
                        params[0] as String,
                        params[1] as ISabreDataService
                    ), params[2] as IKeyCreator
                )
            }

            ILeashingService::class -> LeashingServiceImpl.instance
            IScanningService::class -> ScanningServiceImpl.instance
            // Returns the same object as IScanningService.
            IManagementService::class -> ScanningServiceImpl.instance
            IBeaconService::class -> BeaconServiceImpl.instance
            IAccessHelperService::class -> AccessHelperServiceImpl()
            IConfigService::class -> ConfigServiceImpl.getInstance()
            IDESFireDataManager::class -> DESFireDataManager.getInstance(params[0] as Application)
            else -> throw Exception("${(contract as KClass<*>).simpleName} has no implementation")
        } as T
    }

    /**
     * Holds the manager every getInstance call delegates to, so creating new AuthV2Manager objects
     * is harmless.
     */
    companion object {
        private val instance = AuthV2Manager()
    }
}
