/*
 * Reads the alignment code at byte index 1 of a raw Wiegand byte array.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.utils

import com.beldeto.swdk.auth.v2.service.helper.pacs.format.AlignData

class CardFormatUtils {

    companion object {
        private const val ALIGN_DATA_BYTE_IDX: Int = 1

        fun alignDataFromWiegand(wiegand: ByteArray?): AlignData? {
            if (wiegand == null) return null
            // A null array, or one shorter than two bytes, gives null here instead of an
            // out-of-range error.
            if(wiegand.size < ALIGN_DATA_BYTE_IDX + 1) return null
            // An alignment byte that matches no code yields null.
            return AlignData.values().find { it.value == wiegand[ALIGN_DATA_BYTE_IDX] }
        }


    }


}
