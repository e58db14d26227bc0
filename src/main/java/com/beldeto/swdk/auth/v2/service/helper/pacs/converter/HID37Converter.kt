/*
 * Registers bit-layout topology strings for a set of format codes, then hands the four variants
 * picked by the constructor's code to the base converter. Each topology is a list of statements
 * joined with semicolons: an M= mask, E= and O= lines over M, and a return= line. For each key,
 * the init block writes four map entries. The format map and the manchester-decoded raw LF map get
 * the same string, and the raw LF map differs only in returning M instead of manchester(M). The
 * Wiegand map uses a shorter mask without the leading 0 padding and returns M with no prefix. All
 * map writes happen before the single initData call at the end.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

import java.util.ArrayList

/**
 * The code argument is not stored; it is used only as the argument of the four getters in the
 * final initData call.
 */
class HID37Converter(code: String) : CustomFormatConverter() {

    companion object {

        /**
         * Keys into the four format maps; each of these eight keys gets an entry in all four maps
         * below.
         */
        const val H10302 = "H10302"
        const val H1030X = "H1030X"
        const val H10304 = "H10304"
        const val P10004 = "P10004"
        const val S10401 = "S10401"
        const val S10401_WITH_FACILITY = "S10401_WITH_FACILITY"
        const val S10701 = "S10701"
        /**
         * COMPATIBLE is given exactly the same strings as H10302 in every map.
         */
        const val COMPATIBLE = "HID37_COMPATIBLE"

        /**
         * LF-length E line of 44 positions: seven leading dots match the seven 0 padding positions
         * of the LF masks, E sits at position 8, and x marks cover positions 9 to 26.
         */
        private const val E_M_XXXX = "E=M(.... ...E xxxx xxxx xxxx xxxx xx.. .... .... .... ....)"
        /**
         * Wiegand-length counterpart of E_M_XXXX with 37 positions: E at 1 and x over 2 to 19, the
         * same columns shifted left by the seven dropped padding positions.
         */
        private const val E_M_E_XXXX = "E=M(E xxxx xxxx xxxx xxxx xx.. .... .... .... ....)"
        /**
         * LF-length O line with x over positions 26 to 43 and O at 44; position 26 is also covered
         * by E_M_XXXX, so each line spans 18 positions with one shared between them.
         */
        private const val ZERO_M_XXXX =
            "O=M(.... .... .... .... .... .... .xxx xxxx xxxx xxxx xxxO)"
        private const val ZERO_M_XXXX_0 =
            "O=M(....... .... .... .... .... ..xx xxxx xxxx xxxx xxxx O)"
        /**
         * The manchester form puts a fixed byte prefix before manchester(M); RETURN_55_M keeps
         * that prefix but appends M itself, and RETURN_M has no prefix.
         */
        private const val RETURN_55_MANCHESTER =
            "return=\$55 \$55 \$55 \$55 \$1D + manchester(M)"
        private const val RETURN_55_M =
            "return=\$55 \$55 \$55 \$55 \$1D + M"
        private const val RETURN_M =
            "return=M"
        /**
         * Wiegand-length O line paired with E_M_E_XXXX: x over 19 to 36 and O at 37, sharing
         * position 19 with the E line, just as the LF forms share position 26.
         */
        private const val ZERO_M_XXX0 =
            "O=M(. .... .... .... .... .xxx xxxx xxxx xxxx xxxO)"
        private const val E_M_EXXX =
            "E=M(....... Exxx xxxx xxxx xxxx xx.. .... .... .... .... .)"
    }

    init {
        // A capacity of 8 holds every list in this block without growing; the longest, for P10004,
        // has seven entries.
        val topologyListH10302 = ArrayList<String>(8)
        // LF mask: seven 0s, then E, 35 C and O, 44 positions in all; the 37 positions after the
        // padding match the Wiegand mask below.
        topologyListH10302.add("M=  0000 000E CCCC CCCC CCCC CCCC CCCC CCCC CCCC CCCC CCCO")
        topologyListH10302.add(E_M_XXXX)
        topologyListH10302.add(ZERO_M_XXXX)
        topologyListH10302.add(RETURN_55_MANCHESTER)
        // Joined with ';' in list order, so the mask comes first and the return line last.
        val topologyH10302 = topologyListH10302.joinToString(";")
        iFormatMap[H10302] = topologyH10302
        iFormatMap[COMPATIBLE] = topologyH10302
        // The manchester-decoded map reuses the string stored in iFormatMap, here and for every
        // other key.
        iRawLFFormatWithManchesterDecodedMap[H10302] = topologyH10302
        iRawLFFormatWithManchesterDecodedMap[COMPATIBLE] = topologyH10302

        val topologyListH10302Raw = ArrayList<String>(8)
        topologyListH10302Raw.add("M=  0000 000E CCCC CCCC CCCC CCCC CCCC CCCC CCCC CCCC CCCO")
        topologyListH10302Raw.add(E_M_XXXX)
        topologyListH10302Raw.add(ZERO_M_XXXX)
        // Only the return line differs from the format variant: M is returned without
        // manchester().
        topologyListH10302Raw.add(RETURN_55_M)
        val topologyH10302Raw = topologyListH10302Raw.joinToString(";")
        iRawLFFormatMap[H10302] = topologyH10302Raw
        iRawLFFormatMap[COMPATIBLE] = topologyH10302Raw

        val topologyListH10302W = ArrayList<String>(8)
        // The Wiegand mask drops the seven padding 0s, leaving 37 positions, so it is paired with
        // the 37-wide E and O lines rather than the 44-wide ones.
        topologyListH10302W.add("M=  E CCCC CCCC CCCC CCCC CCCC CCCC CCCC CCCC CCCO")
        topologyListH10302W.add(E_M_E_XXXX)
        topologyListH10302W.add(ZERO_M_XXX0)
        topologyListH10302W.add(RETURN_M)
        val topologyH10302W = topologyListH10302W.joinToString(";")
        iWiegandFormatMap[H10302] = topologyH10302W
        iWiegandFormatMap[COMPATIBLE] = topologyH10302W

        val topologyListH20302 = ArrayList<String>(8)
        // Same layout as H10302 except that the 13 positions after E become F, leaving 22 C before
        // O; the E and O lines are unchanged, so their ranges now span both letters.
        topologyListH20302.add("M=  0000 000E FFFF FFFF FFFF FCCC CCCC CCCC CCCC CCCC CCCO")
        topologyListH20302.add(E_M_XXXX)
        topologyListH20302.add(ZERO_M_XXXX)
        topologyListH20302.add(RETURN_55_MANCHESTER)
        val topologyH20302 = topologyListH20302.joinToString(";")
        iFormatMap[H1030X] = topologyH20302
        iRawLFFormatWithManchesterDecodedMap[H1030X] = topologyH20302

        val topologyListH20302Raw = ArrayList<String>(8)
        topologyListH20302Raw.add("M=  0000 000E FFFF FFFF FFFF FCCC CCCC CCCC CCCC CCCC CCCO")
        topologyListH20302Raw.add(E_M_XXXX)
        topologyListH20302Raw.add(ZERO_M_XXXX)
        topologyListH20302Raw.add(RETURN_55_M)
        val topologyH20302Raw = topologyListH20302Raw.joinToString(";")
        iRawLFFormatMap[H1030X] = topologyH20302Raw

        val topologyListH20302W = ArrayList<String>(8)
        topologyListH20302W.add("M=  E FFFF FFFF FFFF FCCC CCCC CCCC CCCC CCCC CCCO")
        topologyListH20302W.add(E_M_E_XXXX)
        topologyListH20302W.add(ZERO_M_XXX0)
        topologyListH20302W.add(RETURN_M)
        val topologyH20302W = topologyListH20302W.joinToString(";")
        iWiegandFormatMap[H1030X] = topologyH20302W

        val topologyListH10304 = ArrayList<String>(8)
        // Here 16 F are followed by 19 C before O, with the same E and O lines as H10302.
        topologyListH10304.add("M=  0000 000E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCO")
        topologyListH10304.add(E_M_XXXX)
        topologyListH10304.add(ZERO_M_XXXX)
        topologyListH10304.add(RETURN_55_MANCHESTER)
        val topologyH10304 = topologyListH10304.joinToString(";")
        iFormatMap[H10304] = topologyH10304
        iRawLFFormatWithManchesterDecodedMap[H10304] = topologyH10304

        val topologyListH10304Raw = ArrayList<String>(8)
        topologyListH10304Raw.add("M=  0000 000E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCO")
        topologyListH10304Raw.add(E_M_XXXX)
        topologyListH10304Raw.add(ZERO_M_XXXX)
        topologyListH10304Raw.add(RETURN_55_M)
        val topologyH10304Raw = topologyListH10304Raw.joinToString(";")
        iRawLFFormatMap[H10304] = topologyH10304Raw

        val topologyListH10304W = ArrayList<String>(8)
        topologyListH10304W.add("M=  E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCO")
        topologyListH10304W.add(E_M_E_XXXX)
        topologyListH10304W.add(ZERO_M_XXX0)
        topologyListH10304W.add(RETURN_M)
        val topologyH10304W = topologyListH10304W.joinToString(";")
        iWiegandFormatMap[H10304] = topologyH10304W

        val topologyListP10004 = ArrayList<String>(8)
        // This mask has no O position: after seven 0s come 14 F, 18 C and five trailing E
        // positions, one for each E line below.
        topologyListP10004.add(
            "M=  0000000 FFFF FFFF FFFF FFCC CCCC CCCC CCCC CCCC EEEE E"
        )
        // Each E line marks four positions eight apart among the 32 F/C positions and owns one E
        // of the trailing group. This one takes data positions 4, 12, 20 and 28 and the first E;
        // each following line shifts by one, ending at 8, 16, 24 and 32 with the fifth E.
        topologyListP10004.add(
            "E=M(....... ...x .... ...x .... ...x .... ...x .... E... .)"
        )
        topologyListP10004.add(
            "E=M(....... .... x... .... x... .... x... .... x... .E.. .)"
        )
        topologyListP10004.add(
            "E=M(....... .... .x.. .... .x.. .... .x.. .... .x.. ..E. .)"
        )
        topologyListP10004.add(
            "E=M(....... .... ..x. .... ..x. .... ..x. .... ..x. ...E .)"
        )
        topologyListP10004.add(
            "E=M(....... .... ...x .... ...x .... ...x .... ...x .... E)"
        )
        topologyListP10004.add(RETURN_55_MANCHESTER)
        val topologyP10004 = topologyListP10004.joinToString(";")
        iFormatMap[P10004] = topologyP10004
        iRawLFFormatWithManchesterDecodedMap[P10004] = topologyP10004

        val topologyListP10004Raw = ArrayList<String>(8)
        // Identical to the P10004 format list except for the return line.
        topologyListP10004Raw.add(
            "M=  0000000 FFFF FFFF FFFF FFCC CCCC CCCC CCCC CCCC EEEE E"
        )
        topologyListP10004Raw.add(
            "E=M(....... ...x .... ...x .... ...x .... ...x .... E... .)"
        )
        topologyListP10004Raw.add(
            "E=M(....... .... x... .... x... .... x... .... x... .E.. .)"
        )
        topologyListP10004Raw.add(
            "E=M(....... .... .x.. .... .x.. .... .x.. .... .x.. ..E. .)"
        )
        topologyListP10004Raw.add(
            "E=M(....... .... ..x. .... ..x. .... ..x. .... ..x. ...E .)"
        )
        topologyListP10004Raw.add(
            "E=M(....... .... ...x .... ...x .... ...x .... ...x .... E)"
        )
        topologyListP10004Raw.add(RETURN_55_M)
        val topologyP10004Raw = topologyListP10004Raw.joinToString(";")
        iRawLFFormatMap[P10004] = topologyP10004Raw

        val topologyListP10004W = ArrayList<String>(8)
        // The Wiegand P10004 forms drop the seven 0s and the seven leading dots of each E line;
        // the x and E columns are otherwise the same.
        topologyListP10004W.add("M=  FFFF FFFF FFFF FFCC CCCC CCCC CCCC CCCC EEEE E")
        topologyListP10004W.add("E=M(...x .... ...x .... ...x .... ...x .... E... .)")
        topologyListP10004W.add("E=M(.... x... .... x... .... x... .... x... .E.. .)")
        topologyListP10004W.add("E=M(.... .x.. .... .x.. .... .x.. .... .x.. ..E. .)")
        topologyListP10004W.add("E=M(.... ..x. .... ..x. .... ..x. .... ..x. ...E .)")
        topologyListP10004W.add("E=M(.... ...x .... ...x .... ...x .... ...x .... E)")
        topologyListP10004W.add(RETURN_M)
        val topologyP10004W = topologyListP10004W.joinToString(";")
        iWiegandFormatMap[P10004] = topologyP10004W

        val topologyListS10701 = ArrayList<String>(8)
        // After E come three literal 0s, 10 F, 6 A and 16 C before O.
        topologyListS10701.add("M=  0000000 E000 FFFF FFFF FFAA AAAA CCCC CCCC CCCC CCCC O")
        // E covers positions 9 to 24, which are the three 0s, all F and the first three A. The O
        // line covers exactly the 16 C, so positions 25 to 27 fall in neither range.
        topologyListS10701.add("E=M(....... Exxx xxxx xxxx xxxx x... .... .... .... .... .)")
        topologyListS10701.add("O=M(....... .... .... .... .... .... xxxx xxxx xxxx xxxx O)")
        topologyListS10701.add(RETURN_55_MANCHESTER)
        val topologyS10701 = topologyListS10701.joinToString(";")
        iFormatMap[S10701] = topologyS10701
        iRawLFFormatWithManchesterDecodedMap[S10701] = topologyS10701

        val topologyListS10701Raw = ArrayList<String>(8)
        topologyListS10701Raw.add("M=  0000000 E000 FFFF FFFF FFAA AAAA CCCC CCCC CCCC CCCC O")
        topologyListS10701Raw.add("E=M(....... Exxx xxxx xxxx xxxx x... .... .... .... .... .)")
        topologyListS10701Raw.add("O=M(....... .... .... .... .... .... xxxx xxxx xxxx xxxx O)")
        topologyListS10701Raw.add(RETURN_55_M)
        val topologyS10701Raw = topologyListS10701Raw.joinToString(";")
        iRawLFFormatMap[S10701] = topologyS10701Raw

        val topologyListS10701W = ArrayList<String>(8)
        topologyListS10701W.add("M=  E000 FFFF FFFF FFAA AAAA CCCC CCCC CCCC CCCC O")
        topologyListS10701W.add("E=M(Exxx xxxx xxxx xxxx x... .... .... .... .... .)")
        topologyListS10701W.add("O=M(.... .... .... .... .... xxxx xxxx xxxx xxxx O)")
        topologyListS10701W.add(RETURN_M)
        val topologyS10701W = topologyListS10701W.joinToString(";")
        iWiegandFormatMap[S10701] = topologyS10701W

        val topologyListS10401 = ArrayList<String>(8)
        // Here the mask fixes literal digits: E is followed by 001 001, then 29 C before O.
        topologyListS10401.add("M=  0000000 E001 001C CCCC CCCC CCCC CCCC CCCC CCCC CCCC O")
        // E spans the 17 positions from 9 to 25, including the six literal digits, and O the next
        // 18 from 26 to 43, so the two ranges meet without overlap.
        topologyListS10401.add("E=M(....... Exxx xxxx xxxx xxxx xx.. .... .... .... .... .)")
        topologyListS10401.add("O=M(....... .... .... .... .... ..xx xxxx xxxx xxxx xxxx O)")
        topologyListS10401.add(RETURN_55_MANCHESTER)
        val topologyS10401 = topologyListS10401.joinToString(";")
        iFormatMap[S10401] = topologyS10401
        iRawLFFormatWithManchesterDecodedMap[S10401] = topologyS10401

        val topologyListS10401Raw = ArrayList<String>(8)
        topologyListS10401Raw.add("M=  0000000 E001 001C CCCC CCCC CCCC CCCC CCCC CCCC CCCC O")
        topologyListS10401Raw.add("E=M(....... Exxx xxxx xxxx xxxx xx.. .... .... .... .... .)")
        topologyListS10401Raw.add("O=M(....... .... .... .... .... ..xx xxxx xxxx xxxx xxxx O)")
        topologyListS10401Raw.add(RETURN_55_M)
        val topologyS10401Raw = topologyListS10401Raw.joinToString(";")
        iRawLFFormatMap[S10401] = topologyS10401Raw

        val topologyListS10401W = ArrayList<String>(8)
        topologyListS10401W.add("M=  E001 001C CCCC CCCC CCCC CCCC CCCC CCCC CCCC O")
        topologyListS10401W.add("E=M(Exxx xxxx xxxx xxxx xx.. .... .... .... .... .)")
        topologyListS10401W.add("O=M(.... .... .... .... ..xx xxxx xxxx xxxx xxxx O)")
        topologyListS10401W.add(RETURN_M)
        val topologyS10401W = topologyListS10401W.joinToString(";")
        iWiegandFormatMap[S10401] = topologyS10401W

        val topologyListS10401WF = ArrayList<String>(8)
        // The with-facility variant turns the six literal digits into F and keeps the same E and O
        // lines, so the same 17/18 split now runs over F and C positions.
        topologyListS10401WF.add("M=  0000000 EFFF FFFC CCCC CCCC CCCC CCCC CCCC CCCC CCCC O")
        topologyListS10401WF.add("E=M(....... Exxx xxxx xxxx xxxx xx.. .... .... .... .... .)")
        topologyListS10401WF.add("O=M(....... .... .... .... .... ..xx xxxx xxxx xxxx xxxx O)")
        topologyListS10401WF.add(RETURN_55_MANCHESTER)
        val topologyS10401WF = topologyListS10401WF.joinToString(";")
        iFormatMap[S10401_WITH_FACILITY] = topologyS10401WF
        iRawLFFormatWithManchesterDecodedMap[S10401_WITH_FACILITY] = topologyS10401WF

        val topologyListS10401RawWF = ArrayList<String>(8)
        topologyListS10401RawWF.add("M=  0000000 EFFF FFFC CCCC CCCC CCCC CCCC CCCC CCCC CCCC O")
        topologyListS10401RawWF.add("E=M(....... Exxx xxxx xxxx xxxx xx.. .... .... .... .... .)")
        topologyListS10401RawWF.add("O=M(....... .... .... .... .... ..xx xxxx xxxx xxxx xxxx O)")
        topologyListS10401RawWF.add(RETURN_55_M)
        val topologyS10401RawWF = topologyListS10401RawWF.joinToString(";")
        iRawLFFormatMap[S10401_WITH_FACILITY] = topologyS10401RawWF

        val topologyListS10401WFW = ArrayList<String>(8)
        topologyListS10401WFW.add("M=  EFFF FFFC CCCC CCCC CCCC CCCC CCCC CCCC CCCC O")
        topologyListS10401WFW.add("E=M(Exxx xxxx xxxx xxxx xx.. .... .... .... .... .)")
        topologyListS10401WFW.add("O=M(.... .... .... .... ..xx xxxx xxxx xxxx xxxx O)")
        topologyListS10401WFW.add(RETURN_M)
        val topologyS10401WFW = topologyListS10401WFW.joinToString(";")
        iWiegandFormatMap[S10401_WITH_FACILITY] = topologyS10401WFW

        // Called once, after every entry above is written; each getter takes the constructor's
        // code, and they are passed in the order format, Wiegand, raw LF, then manchester-decoded
        // raw LF.
        super.initData(getFormat(code), getWiegandFormat(code), getRawLFFormat(code), getRawLFFormatWithManchesterDecoded(code))
    }
}
