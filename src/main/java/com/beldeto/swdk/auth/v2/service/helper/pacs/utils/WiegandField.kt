/*
 * Immutable set of Wiegand field values, copied from a Builder during construction. Numeric fields
 * default to 0 and the optional ones to null.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.utils

class WiegandField(builder: Builder) {

    val facility: Long = builder.facility

    val extend: Long = builder.extend

    val cardSerial: Long = builder.cardSerial

    val uid: Long = builder.uid

    val bitsData: String? = builder.bitsData
    val cardSystemKey: Long? = builder.cardSystemKey

    class Builder() {

        var facility: Long = 0

        var extend: Long = 0

        var cardSerial: Long = 0

        var uid: Long = 0

         var bitsData: String? = null
        /**
         * uid, bitsData and cardSystemKey have no chained setter. They are set by assigning these
         * public properties before build().
         */
        var cardSystemKey: Long? = null

        fun facility(facility: Long) = apply { this.facility = facility }

        fun extend(extend: Long) = apply { this.extend = extend }

        fun cardSerial(cardSerial: Long) = apply { this.cardSerial = cardSerial }

        fun build(): WiegandField {
            return WiegandField(this)
        }
    }
}
