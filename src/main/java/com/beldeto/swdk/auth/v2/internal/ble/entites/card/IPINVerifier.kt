/*
 * Checks a PIN read from an array offset and reports tries left.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

interface  IPINVerifier {
    fun verify(pin: ByteArray, offset: Short): Short
    val triesRemaining: Byte
}
