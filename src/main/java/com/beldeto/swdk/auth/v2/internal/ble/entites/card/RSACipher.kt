/*
 * Fills the Cipher contract without doing any RSA work. The two-argument init returns without
 * effect, while the buffer init, update and doFinal each throw NotImplementedError, so callers
 * must not reach them.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class RSACipher : Cipher() {
  companion object {
    private val NOT_IMPLEMENT = "RSACipher: Not yet implemented"
  }

  override fun init(key: Key, mode: Byte, bArray: ByteArray, bOff: Short, bLen: Short) {
    throw NotImplementedError("An operation is not implemented: $NOT_IMPLEMENT")
  }

  /**
   * Stores neither the key nor the mode.
   */
  override fun init(key: Key, mode: Byte) {
    // Not support
  }

  override fun update(inBuff: ByteArray, inOffset: Short, inLength: Short, outBuff: ByteArray, outOffset: Short): Short {
    throw NotImplementedError("An operation is not implemented: $NOT_IMPLEMENT")
  }

  override fun doFinal(inBuff: ByteArray, inOffset: Short, inLength: Short, outBuff: ByteArray, outOffset: Short): Short {
    throw NotImplementedError("An operation is not implemented: $NOT_IMPLEMENT")
  }
}
