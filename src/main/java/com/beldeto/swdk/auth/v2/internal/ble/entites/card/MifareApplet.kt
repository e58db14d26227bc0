/*
 * Serves MifareData. A null or empty command returns the memory data, and any other command goes
 * to the data's event with key -1 and gets an empty reply.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

internal class MifareApplet(
    val mifareData: MifareData
) : Applet() {

    companion object {
        const val KEY_RESPONSE: Byte = -1
    }

    override fun process(apdu: ByteArray?): ByteArray? {
        if (apdu == null || apdu.isEmpty()) {
            return mifareData.getMifareMemoryData()
        }
        mifareData.notifyEvent(KEY_RESPONSE, apdu)
        return ByteArray(0)
    }

}
