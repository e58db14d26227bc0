/*
 * Groups the key-update parameters, and every field stays null until a caller sets it.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class UpdateKeyData {
  var bKeyRef: Byte? = null
  var bAlgo:Byte? = null
  var abKey: ByteArray? = null
  var sOffset:Short? = null
  var sLen:Short? = null
  var secureChannel: SecureChannel? = null
}
