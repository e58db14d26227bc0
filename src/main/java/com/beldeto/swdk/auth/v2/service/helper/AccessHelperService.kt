package com.beldeto.swdk.auth.v2.service.helper

import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.helper.IAccessHelperService
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.converted.certificate.CertificateV2
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.AppletContext
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import kotlin.coroutines.cancellation.CancellationException

/**
 * The private constructor makes instance the only object, shared by every caller.
 */
class AccessHelperService private constructor() : AuthV2Base() {
    /**
     * Resolved on first use, not when instance is created, so the lookup runs inside the first
     * call's serviceHandlerAsync block.
     */
    private val mAccessHelper: IAccessHelperService by lazy { service(IAccessHelperService::class) }

    companion object {
        val instance = AccessHelperService()
    }

    /**
     * Perform an HF access transaction
     * @param certificateV2 [CertificateV2]
     * @param lfContext a [LfRequestContext] for LF data
     * @param appletContext a [AppletContext] for interacting with an applet
     */
    @Throws(ErrorDetailV2::class, CancellationException::class)
    suspend fun accessHfHelper(
        certificateV2: CertificateV2,
        lfContext: LfRequestContext,
        appletContext: AppletContext
    ) {
        serviceHandlerAsync {
            mAccessHelper.accessHfHelper(certificateV2, lfContext, appletContext)
        }
    }

    /**
     * Send LF helper transaction
     * @param request the data to send
     * @param lfContext a [LfRequestContext] for LF data
     * @return a [BleResponseContext]
     */
    @Throws(ErrorDetailV2::class, CancellationException::class)
    suspend fun sendLFHelper(request: ByteArray, lfContext: LfRequestContext): BleResponseContext {
        return serviceHandlerAsync {
            mAccessHelper.sendLFHelper(request, lfContext)
        }
    }

    /**
     * Send LF helper transaction
     * @param request the data to send, as a hex string
     * @param lfContext a [LfRequestContext] for LF data
     * @return a [BleResponseContext]
     */
    @Throws(ErrorDetailV2::class, CancellationException::class)
    suspend fun sendLFHelper(request: String, lfContext: LfRequestContext): BleResponseContext {
        return serviceHandlerAsync {
            // Hex decoding runs inside serviceHandlerAsync, so a malformed hex string fails within
            // the same handler as the service call.
            mAccessHelper.sendLFHelper(request.hexStringToByteArray(), lfContext)
        }
    }
}
