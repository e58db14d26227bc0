package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.auth.v2.entities.adapter.Tlv
import com.beldeto.swdk.utils.extensions.IntExt.Companion.toHex

class TlvFactory {

    private var tlvList: ArrayList<Tlv> = ArrayList()

    fun addItem(tlv: Tlv) {
        tlvList.add(tlv)
    }

    fun getTlvHexString(includeTotalLength: Boolean = false): String {
        var list = ""
        var l = 0
        tlvList.forEach {
            list += it.getTlvHexString()
            if (includeTotalLength)
                l += it.length
        }
        if (includeTotalLength)
            // Prefix is the sum of item lengths plus two bytes per item for tag and length, e.g.
            // two items of 3 bytes give 3+3+4 = 10.
            list = (l + tlvList.size * 2).toHex() + list
        return list
    }
}
