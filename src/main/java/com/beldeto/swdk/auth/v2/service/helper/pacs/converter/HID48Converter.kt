/*
 * Builds one fixed 48-position topology in four variants and passes them straight to the base
 * converter. All four share the same mask, E line and two O lines; only the return line differs.
 * The format and manchester-decoded variants use a fixed byte prefix with manchester(M), raw LF
 * uses the same prefix with M, and Wiegand returns bare M over the full 48-position mask.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

import java.util.ArrayList

class HID48Converter : CustomFormatConverter() {

    private var iFormat: String
    private var iRawLFFormat: String
    private var iWiegandFormat: String
    private var iRawLFWithManchesterDecodedFormat: String

    companion object {

        private const val M_OEFF_CCC0 = "M=  OEFF FFFF FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC CCCO"
        /**
         * E at position 2, with x on every later position from 4 to 47 that is not divisible by 3.
         */
        private const val E_EX = "E=M(.E.x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .xx.)"
        /**
         * O at position 1, with x on all 47 other positions.
         */
        private const val ZERO_M_0XXX = "O=M(Oxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx)"
        /**
         * O at position 48, covering the positions from 3 to 46 that leave remainder 0 or 1 when
         * divided by 3.
         */
        private const val ZERO_M_XX = "O=M(..xx .xx. xx.x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .xx. xx.O)"
    }

    init {
        val topologyList = ArrayList<String>(8)
        topologyList.add(M_OEFF_CCC0)
        topologyList.add(E_EX)
        topologyList.add(ZERO_M_XX)
        // Listed after ZERO_M_XX, whose O at position 48 lies inside this line's range.
        topologyList.add(ZERO_M_0XXX)
        topologyList.add("return=\$55 \$55 \$55 \$55 \$1D \$96 \$A9 \$55 \$55 \$55 \$55 \$55 \$55 \$55 \$55 \$56 + manchester(M)")
        iFormat = topologyList.joinToString(";")
        iRawLFWithManchesterDecodedFormat = iFormat

        val topologyRawLFList = ArrayList<String>(8)
        topologyRawLFList.add(M_OEFF_CCC0)
        topologyRawLFList.add(E_EX)
        topologyRawLFList.add(ZERO_M_XX)
        topologyRawLFList.add(ZERO_M_0XXX)
        topologyRawLFList.add("return=\$55 \$55 \$55 \$55 \$1D \$96 \$A9 \$55 \$55 \$55 \$55 \$55 \$55 \$55 \$55 \$56 + M")
        iRawLFFormat = topologyRawLFList.joinToString(";")

        val topologyWList = ArrayList<String>(8)
        topologyWList.add(M_OEFF_CCC0)
        topologyWList.add(E_EX)
        topologyWList.add(ZERO_M_XX)
        topologyWList.add(ZERO_M_0XXX)
        topologyWList.add("return=M")
        iWiegandFormat = topologyWList.joinToString(";")

        super.initData(iFormat, iWiegandFormat, iRawLFFormat, iRawLFWithManchesterDecodedFormat)
    }
}
