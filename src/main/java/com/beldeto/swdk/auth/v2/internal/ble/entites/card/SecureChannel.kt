/*
 * Declares the secure-channel calls and a zero no-security-level constant, and each of the three
 * methods throws NotImplementedError with the shared message.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class SecureChannel {
  companion object {
    const val NOT_SUPPORT = "Not support"
    const val NO_SECURITY_LEVEL : Short = 0
  }
  fun processSecurity(apdu: APDU): Short = throw NotImplementedError(NOT_SUPPORT)
  fun getSecurityLevel(): Short = throw NotImplementedError(NOT_SUPPORT)
  fun unwrap(abAPDUBuffer: ByteArray, s: Short, m_sCommandAPDULength: Short): Int = throw NotImplementedError(NOT_SUPPORT)
}
