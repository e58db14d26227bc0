package com.beldeto.swdk.auth.v2.internal.ble.entites.card

/**
 * Base class of the card applets: processes a command `apdu` and returns the response.
 */

abstract class Applet {


    /**
     * A null or empty apdu is accepted by implementations and may yield null.
     */
    abstract fun process(apdu: ByteArray?): ByteArray?
}
