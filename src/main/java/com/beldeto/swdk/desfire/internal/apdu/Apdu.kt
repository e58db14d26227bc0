package com.beldeto.swdk.desfire.internal.apdu

/**
 * An APDU in either direction, as the bytes sent on the wire.
 */
interface Apdu {
    /**
     * Implementations may build this on each access, as CommandApdu does.
     */
    val bytes: ByteArray
}
