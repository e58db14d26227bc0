/*
 * Carries Wiegand data as a nullable string together with its nullable alignment. It can be filled
 * directly or through the chained Builder.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.utils

import com.beldeto.swdk.auth.v2.service.helper.pacs.format.AlignData

/**
 * Holds Wiegand data and its alignment
 *
 */
class WiegandData {

    /**
     * Wiegand data in string form
     */
    var data: String? = null

    /**
     * AlignData mode aligned left or right
     */
    var alignData: AlignData? = null

    /**
     * Null fields print as the text null, for example WiegandData{data='null', alignData=null}.
     */
    override fun toString(): String {
        return "WiegandData{" +
                "data='" + data + '\'' +
                ", alignData=" + alignData +
                '}'
    }

    /**
     * Builder
     */
    class Builder() {

        private var data: String? = null

        private var alignData: AlignData? = null

        fun setData(data: String?) = apply { this.data = data }

        fun setAlignData(alignData: AlignData?) = apply { this.alignData = alignData }

        /**
         * Copies the builder's current values into a new instance, and unset fields stay null.
         * Later setter calls on the builder do not change objects it has already built.
         */
        fun build(): WiegandData {
            val wiegandData = WiegandData()
            wiegandData.data = data
            wiegandData.alignData = alignData
            return wiegandData
        }

    }
}
