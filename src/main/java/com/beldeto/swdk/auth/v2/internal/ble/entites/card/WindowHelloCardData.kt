/*
 * Card data whose secureOta is true and whose applet is a WindowHelloApplet.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class WindowHelloCardData: ICardData {
  override val secureOta: Boolean = true
  override fun toApplet(): Applet = WindowHelloApplet(this)
}
