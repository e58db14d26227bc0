/*
 * Pairs optional RSA keys. getCert returns the public key's certificate, or null when there is no
 * public key.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class KeyPair(val publicKey: RSAPublicKey?, val privateKey: RSAPrivateKey?) {

    fun getCert(): X509CertificateDelegate? {
        if (publicKey != null) {
            return publicKey.cert
        }
        return null
    }
}
