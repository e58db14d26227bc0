/*
 * Builds one combined applet from the optional PIV and windowHelloCardData parts, passing null for
 * whichever part is unset.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PivAndWindowHelloCardData: ICardData {
    override val secureOta: Boolean = true
    override fun toApplet(): Applet {
        return PivWindowHelloApplet(pivCardData?.toApplet(), windowHelloCardData?.toApplet())
    }
    var pivCardData: PIVData? = null
    var windowHelloCardData: WindowHelloCardData? = null
}
