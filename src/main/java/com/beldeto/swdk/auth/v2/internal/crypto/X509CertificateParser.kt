/*
 * Checks whether a byte array holds an X.509 certificate that parses and is within its validity
 * period right now.
 */
package com.beldeto.swdk.auth.v2.internal.crypto

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.utils.logs.Log
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class X509CertificateParser : IAuthV2Base {
    fun validateCertificate(dataBytes: ByteArray): Boolean{
        return try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val certificate =
                certificateFactory.generateCertificate(ByteArrayInputStream(dataBytes)) as X509Certificate
            certificate.checkValidity()
            true
        } catch (e: Exception) {
            Log.e(this,"Parser X509 Centificate exception: ${e.stackTraceToString()}")
            false
        }
    }
}
