package com.beldeto.swdk.auth.v2.internal.desfire

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import com.beldeto.swdk.auth.v2.DesfireServiceManager
import com.beldeto.swdk.auth.v2.service.desfire.HceDesfireAuthService
import com.beldeto.swdk.desfire.logger.DesfireLogger

class HceService : HostApduService() {

    companion object {
        /**
         * Shared across service instances, so every HCE instance uses one manager.
         */
        private val authService = DesfireServiceManager.get
    }

    private val nfcService: HceDesfireAuthService = authService.getNfc()

    override fun onCreate() {
        super.onCreate()
        DesfireLogger.d(
            this,
            "onCreate"
        )
        // Must run before any APDU is handled by the nfc service.
        authService.init(applicationContext)
    }

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray {
        // Logs the command as lowercase hex, two digits per byte.
        DesfireLogger.p(this, "processCommandApdu = " + commandApdu.joinToString("") {
            it.toUByte().toString(16).padStart(2, '0')
        })
        // The service's reply bytes are returned unchanged as the APDU response.
        return nfcService.processCommand(commandApdu)
    }

    override fun onDeactivated(reason: Int) {
        DesfireLogger.d(
            this,
            "onDeactivated $reason"
        )
    }

}
