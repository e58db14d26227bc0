/*
 * Builds an applet from window hello card data, and its process method always throws
 * NotImplementedError.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class WindowHelloApplet(data: WindowHelloCardData) : Applet() {
  override fun process(apdu: ByteArray?): ByteArray? {
    throw NotImplementedError("An operation is not implemented: Not yet implemented WindowHelloCardData process")
  }
}
