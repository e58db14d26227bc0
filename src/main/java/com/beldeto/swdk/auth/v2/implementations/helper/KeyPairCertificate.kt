package com.beldeto.swdk.auth.v2.implementations.helper

import com.beldeto.swdk.auth.v2.internal.ble.entites.card.X509CertificateDelegate
import com.beldeto.swdk.auth.v2.internal.crypto.X509CertificateParser

/**
 * Wrapper for X.509 certificate data that implements X509CertificateDelegate
 */
private class KeyPairCertificate(
    private val certData: ByteArray
) : X509CertificateDelegate {
    /**
     * The bytes are checked on each call, so an invalid certificate is reported as null rather
     * than passed on.
     */
    override fun getEncoded(): ByteArray? {
        // Validate before returning
        val parser = X509CertificateParser()
        return if (parser.validateCertificate(certData)) certData else null
    }
}
