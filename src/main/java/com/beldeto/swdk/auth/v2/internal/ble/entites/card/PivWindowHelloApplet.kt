/*
 * Routes each command APDU to one of two wrapped applets. A SELECT of at least 14 bytes picks the
 * target by matching its nine AID bytes against two fixed prefixes, and then the APDU goes to
 * whichever applet is current.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PivWindowHelloApplet : Applet {

  companion object {
    private const val WINDOW_HELLO = 1
    private const val PIV = 2

    /**
     * Masks each byte to 0..255 and pads it to two digits, so -1 becomes "ff" and 10 becomes "0a".
     */
    private fun ByteArray.toHexString() : String = joinToString(""){ it.toInt().and(0xff).toString(16).padStart(2,'0') }
  }

  private var pivApplet : Applet? = null
  private var windowHelloApplet: Applet? = null
  private var currentApplet: Applet? = null

  constructor() : super()

  constructor(pivApplet: Applet?, windowHelloApplet: Applet?) : this() {
    this.pivApplet = pivApplet
    this.windowHelloApplet = windowHelloApplet
    this.currentApplet = pivApplet
  }

  override fun process(apdu: ByteArray?): ByteArray? {

    // 0xA4 in byte 1 is the ISO 7816 SELECT instruction, and 14 bytes are needed to read the AID
    // at offsets 5 to 13.
    if (apdu != null && apdu.size >= 14 && apdu[1] == 0xa4.toByte()) {

      // Switch applet
      val newApplet = when(selectingApplet(apdu)) {
        // If the target is null, the call answers 6A82 and leaves the current applet as it was.
        WINDOW_HELLO -> windowHelloApplet ?: return byteArrayOf(0x6a.toByte(), 0x82.toByte())
        PIV -> pivApplet ?: return byteArrayOf(0x6a.toByte(), 0x82.toByte())
        else -> return byteArrayOf(0x6a.toByte(), 0x82.toByte())
      }
      this.currentApplet = newApplet
    }

    // A successful SELECT is also passed on to the newly chosen applet, and a null current applet
    // yields null.
    return currentApplet?.process(apdu)
  }

  private fun selectingApplet(currentApdu: ByteArray) : Int {
    val aid = currentApdu.copyOfRange(5, 14)

    // The hex string is lower case, the AIDs are upper case
    return when {
      aid.toHexString().startsWith("F0494E5645574E484C", ignoreCase = true) -> WINDOW_HELLO
      aid.toHexString().startsWith("A00000030800001000", ignoreCase = true) -> PIV
      else -> 0
    }
  }
}
