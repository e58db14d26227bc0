package com.beldeto.swdk.auth.v2.service.desfire

import android.app.Application

import com.beldeto.swdk.auth.v2.AuthV2Manager
import com.beldeto.swdk.auth.v2.contracts.desfire.IBleDesfireAuthService
import com.beldeto.swdk.auth.v2.contracts.desfire.IDESFireDataManager
import com.beldeto.swdk.auth.v2.internal.hardware.ble.BleManager
import com.beldeto.swdk.desfire.contracts.IBleDesfireReducer
import com.beldeto.swdk.desfire.contracts.IDesfireDelegate
import com.beldeto.swdk.desfire.contracts.IDesfireReducer
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.logger.DesfireLogger
import com.beldeto.swdk.utils.logs.Log

/**
 * BLE Desfire Auth Service
 * @param context Application context
 * @param uuid UUID
 * @param credentialSystemId Credential system id
 */
class BleDesfireAuthService(
    val context: Application,
    val uuid: String,
    credentialSystemId: Long
) : IBleDesfireAuthService {
    /**
     * Built while the object is constructed, with the uid read once from BleManager. The data
     * lambda looks up the manager again on every call, so it always gets the current instance.
     */
    private var reducer: IBleDesfireReducer = IBleDesfireReducer.create(
        uid = BleManager(context).getUid(), desfireDataGetter = {
            AuthV2Manager().getInstance(IDESFireDataManager::class, context).getBleData(it)
        },
    )

    /**
     * This has to stay below the reducer declaration: initializers run top to bottom, so the
     * reducer must exist before selectCredentialSystem is called.
     */
    init {
        Log.d(this, "init desfire credentialSystem = $credentialSystemId", uuid)
        reducer.selectCredentialSystem(credentialSystemId)
    }

    /**
     * Get Authenticator
     * @return Desfire authenticator
     */
    override fun getAuthenticator(): IDesfireReducer {
        // Uses the interface's default implementation unchanged.
        return super.getAuthenticator()
    }

    /**
     * Set Delegate
     * @param delegate Desfire delegate
     */
    override fun setDelegate(delegate: IDesfireDelegate?) {
        super.setDelegate(delegate)
    }

    /**
     * Wrap write command APDU
     * @param apdu Command APDU
     * @return Wrapped command APDU
     */
    @Throws(DESFireError.InvalidCommand::class)
    override fun wrapWriteCmdApdu(apdu: ByteArray): ByteArray {
        Log.d(this, "wrapWriteCmdApdu: size=${apdu.size}", uuid)
        // bleGuid is a shared static field, so each entry point sets it again before calling the
        // reducer; otherwise the logs could carry another instance's uuid.
        DesfireLogger.setBleGuid(uuid)
        return reducer.responseCommand(apdu)
    }

    /**
     * Process response
     * @param apdu Response APDU
     * @return Processed response APDU
     */
    override fun processResponse(apdu: ByteArray): ByteArray {
        // Set before the reducer call so that reducer logging is tagged with this connection's
        // uuid.
        DesfireLogger.setBleGuid(uuid)
        Log.d(this, "processResponse: size=${apdu.size}", uuid)
        return reducer.processResponse(apdu)
    }

    /**
     * Process command
     * @param apdu Command APDU
     * @return Encoded command APDU
     */
    override fun processCommand(apdu: ByteArray): ByteArray {
        Log.d(this, "processCommand: size=${apdu.size}", uuid)
        DesfireLogger.setBleGuid(uuid)
        return reducer.processCommand(apdu)
    }

    /**
     * Close authenticator
     */
    override fun close() {
        Log.d(this, "close", uuid)
        // After close, the reducer is still held by this object, so later calls still reach it.
        reducer.close()
    }
}
