/*
 * Contract for suspending access helpers: sendLFHelper takes raw request bytes with an LF context
 * and returns a BleResponseContext. accessHfHelper acts on a certificate with LF and applet
 * contexts and returns nothing.
 */
package com.beldeto.swdk.auth.v2.contracts.helper

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.certificate.CertificateV2
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.AppletContext

interface IAccessHelperService : IAuthV2Base {
    suspend fun sendLFHelper(
        request: ByteArray,
        lfContext: LfRequestContext
    ): BleResponseContext

    suspend fun accessHfHelper(
        certificateV2: CertificateV2,
        lfContext: LfRequestContext,
        appletContext: AppletContext
    )
}
