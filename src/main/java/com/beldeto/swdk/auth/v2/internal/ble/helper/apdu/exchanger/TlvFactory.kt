/*
 * Collects Tlv items in insertion order and joins their hex strings into one payload, optionally
 * preceded by a hex-encoded total length.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.auth.v2.entities.adapter.Tlv
import com.beldeto.swdk.utils.extensions.IntExt.Companion.toHex

class TlvFactory {

    private var tlvList: ArrayList<Tlv> = ArrayList()

    fun addItem(tlv: Tlv) {
        tlvList.add(tlv)
    }

    fun getTlvHexString(includeTotalLength: Boolean = false): String {
        var hex = ""
        var totalLength = 0
        tlvList.forEach {
            hex += it.getTlvHexString()
            if (includeTotalLength)
                totalLength += it.length
        }
        if (includeTotalLength)
            // Adds two per item to the summed lengths, so items of length 3 and 4 give 7 + 4 = 11.
            hex = (totalLength + tlvList.size * 2).toHex() + hex
        return hex
    }
}
