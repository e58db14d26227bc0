/*
 * Supplies a certificate's encoded bytes, which may be null.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

interface X509CertificateDelegate {
  fun getEncoded(): ByteArray?
}
