package com.beldeto.swdk.auth.v2

import android.app.Application

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.contracts.desfire.IBleDesfireAuthService
import com.beldeto.swdk.auth.v2.contracts.desfire.IDESFireDataManager
import com.beldeto.swdk.auth.v2.entities.converted.ErrorCodeV2
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.internal.hardware.nfc.NfcManager
import com.beldeto.swdk.auth.v2.service.desfire.BleDesfireAuthService
import com.beldeto.swdk.auth.v2.service.desfire.HceDesfireAuthService
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import com.beldeto.swdk.utils.logs.Log

/**
 * Process-wide singleton reached through get; init must run before any method that reads context.
 */
class DesfireServiceManager private constructor() : IAuthV2Base {

    private lateinit var context: Application
    private var desfireDataManager: IDESFireDataManager? = null

    /**
     * Throws ClassCastException if context is not an Application.
     */
    fun init(context: Any) {
        this.context = context as Application
        // A new AuthV2Manager is fine here because lookups always route through the shared
        // companion instance.
        this.desfireDataManager =
            AuthV2Manager().getInstance(IDESFireDataManager::class, this.context)
    }

    fun setHceDesfireData(json: List<String>?) {
        // HCE is switched on only for a non-empty list; null or empty disables it before the data
        // is stored.
        NfcManager.get.enableHce(json.isNullOrEmpty().not())
        Log.v(this, "setHceDesfireData = $json")
        // Before init the manager is null, so the data is silently dropped.
        desfireDataManager?.setHceData(json)
    }

    fun setDataGetter(getter: ((Long) -> BleDesfireData?)?) {
        Log.d(this, "setDataGetter = $getter")
        desfireDataManager?.setDataGetter(getter)
    }

    fun onNfcSettingChanged(enabled: (Boolean) -> Unit) =
        NfcManager.get.onSystemSettingChanged(enabled)

    fun isNfcEnabled(): Boolean = NfcManager.get.isNfcEnabled()

    /**
     * Reading context before init throws UninitializedPropertyAccessException.
     */
    fun getNfc(): HceDesfireAuthService = HceDesfireAuthService(context)

    fun createBleDESFire(uuid: String, credentialSystemId: Long): IBleDesfireAuthService {
        return BleDesfireAuthService(context, uuid, credentialSystemId)
    }

    @Throws(ErrorDetailV2::class)
    fun getDataManager(): IDESFireDataManager {
        // Signals the missing init as an ErrorDetailV2 rather than returning null.
        return desfireDataManager ?: throw ErrorDetailV2(
            code = ErrorCodeV2.NotFoundDesfireDataManager,
            message = "Must init DESFireDataManager"
        )
    }

    companion object {
        val get = DesfireServiceManager()
    }
}
