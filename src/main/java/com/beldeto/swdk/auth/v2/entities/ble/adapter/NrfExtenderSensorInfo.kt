/*
 * Splits an extender's MAC-list TLV into ExtenderSabre entries of 6 bytes each; this sensor
 * reports an empty serial number.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.Tlv

class NrfExtenderSensorInfo : SensorInfo() {
    var sabreList: ArrayList<ExtenderSabre?>? = null

    override fun parse(tlvmaps: Map<Int, Tlv?>) {
            val data = tlvmaps[TAG_EXTENDER_MAC_LIST]?.value

            val length = data?.size ?: 0

            // A new list replaces the old one on every parse, so a missing tag leaves an empty
            // list, not null.
            sabreList = ArrayList()
            // Each sabre entry is a 6-byte MAC address
            for (i in 0 until length step 6) {
                val macAddress = ByteArray(6)
                data?.let {
                    it.copyInto(macAddress, 0, i, i + 6)
                    sabreList?.add(ExtenderSabre(macAddress))
                }
            }
    }

    override val sDeviceSerialNumber: String get() {
        return ""
    }
}
