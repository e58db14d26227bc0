/*
 * Holds a Mifare card's memory bytes, UID and an event callback, and builds a MifareApplet over
 * itself. The applet returns the memory data for empty commands. It passes other commands to
 * notifyEvent, which calls the callback only when one is set.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class MifareData : IClCardData {

    override val secureOta = true
    private var mifareMemoryData: ByteArray? = null
    private var mifareEvent: ((Byte, ByteArray) -> Unit)? = null
    private var cardUid: ByteArray? = null

    fun getMifareMemoryData(): ByteArray? {
        return this.mifareMemoryData
    }

    override fun toApplet(): Applet {
        return MifareApplet(this)
    }

    fun setMifareMemoryData(mifareMemoryData: ByteArray?) {
        this.mifareMemoryData = mifareMemoryData
    }

    fun getMifareEvent(): ((Byte, ByteArray) -> Unit)? {
        return this.mifareEvent
    }

    fun setMifareEvent(mifareEvent: ((Byte, ByteArray) -> Unit)?) {
        this.mifareEvent = mifareEvent
    }

    override fun setCardUid(cardUid: ByteArray) {
        this.cardUid = cardUid
    }

    /**
     * Returns an empty array until a UID is set.
     */
    override fun getCardUid(): ByteArray = cardUid ?: ByteArray(0)

    fun notifyEvent(key: Byte, data: ByteArray) {
        mifareEvent?.invoke(key, data)
    }
}
