/*
 * Card data that also stores and returns a card UID byte array.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

internal interface IClCardData : ICardData {
    fun getCardUid(): ByteArray
    fun setCardUid(cardUid: ByteArray)
}
