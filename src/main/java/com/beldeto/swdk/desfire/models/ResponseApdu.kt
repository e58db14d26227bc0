/*
 * Holds a response APDU as optional data followed by the SW1 and SW2 status words, built from raw
 * bytes or from parts; bytes rebuilds the raw form, and equality compares data by content.
 */
package com.beldeto.swdk.desfire.models

import com.beldeto.swdk.desfire.internal.apdu.Apdu
import com.beldeto.swdk.desfire.internal.apdu.Sw1
import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.desfire.internal.extensions.hexString
import com.beldeto.swdk.desfire.internal.extensions.take
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.desfireCheck

class ResponseApdu : Apdu {
    /**
     * This is an untyped attachment that equals and hashCode ignore.
     */
    var extra: Any? = null

    override val bytes: ByteArray
        get() = mutableListOf<Byte>().also {
            data?.let { data -> it.addAll(data.toTypedArray()) }
            it.add(sw1.byte)
            it.add(sw2.byte)
        }.toByteArray()

    val sw1: Sw1
    val sw2: Sw2
    val data: ByteArray?

    constructor(apdu: ByteArray) {
        // Input shorter than the two status bytes is rejected with InvalidResponse.
        desfireCheck(apdu.size > 1, DESFireError.InvalidResponse("Response Apdu size must be >= 2"))
        sw1 = Sw1.get(apdu[apdu.size - 2])
        sw2 = Sw2.get(apdu[apdu.size - 1])
        // Input of exactly two bytes leaves data null rather than empty, so equals tells it apart
        // from a response built with empty data.
        data = if (apdu.size == 2) null else apdu.take(apdu.size - 2)
    }

    constructor(sw1: Sw1, sw2: Sw2, data: ByteArray? = null) {
        this.sw1 = sw1
        this.sw2 = sw2
        this.data = data
    }

    override fun toString(): String {
        // Each status word is printed in hex without zero padding, so an SW2 of 0 shows as a
        // single digit.
        return "ADPU: ${bytes.hexString()}" +
                " => SW: ${sw1.value.toString(16)}${sw2.value.toString(16)}, Data: ${data?.hexString()}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResponseApdu) return false

        if (sw1 != other.sw1) return false
        if (sw2 != other.sw2) return false
        // Data arrays are compared by content, and null data equals only null data.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sw1.hashCode()
        result = 31 * result + sw2.hashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }
}
