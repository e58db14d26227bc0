/*
 * Card data that builds the Applet answering its commands and exposes a secureOta flag.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

interface ICardData {
    fun toApplet(): Applet
    val secureOta: Boolean
}
