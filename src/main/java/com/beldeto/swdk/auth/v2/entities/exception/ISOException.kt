package com.beldeto.swdk.auth.v2.entities.exception

/**
 * Exception carrying an ISO 7816-4 status word as its reason.
 */
class ISOException
/**
 * Construct an ISOException instance with an ISO 7816-4 status word.
 *
 * @param code the ISO 7816-4 status word for the error.
 */
private constructor(code: Short) : EmulationException(code) {

    /**
     * Declaration of methods from the class ISOException.
     */
    companion object {

        /**
         * Throw ISOException.
         * @param code the ISO 7816 SW1SW2 status word
         */
        fun throwIt(code: Short) {
            // The constructor is private, so this is the only way to create an ISOException, and
            // it always throws; the status word ends up in reason.
            throw ISOException(code)
        }
    }
}
