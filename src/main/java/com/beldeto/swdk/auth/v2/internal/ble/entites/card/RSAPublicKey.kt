/*
 * Wraps a certificate delegate as an RSA public key that always reports size 2048, while the
 * exponent and modulus reads throw.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class RSAPublicKey(val cert: X509CertificateDelegate) {

  fun getSize(): Short {
    return 2048
  }

  fun getExponent(abBuff: ByteArray, sBufOffset: Short): Short {
    throw NotImplementedError("Do not support this function: RSAPublicKey::getExponent()")
  }
  fun getModulus(abBuff: ByteArray, sBufOffset: Short): Short {
    throw NotImplementedError("Do not support this function: RSAPublicKey::getModulus()")
  }

}
