/*
 * Builds 36-bit format strings for four codes, stores them in the inherited maps of
 * CustomFormatConverter and passes the set for the constructor's code to initData. For each code
 * the same M= layout and parity lines are combined with three return lines, which produce the
 * general, raw LF and Wiegand strings. The general string Manchester-encodes M after header bytes,
 * the raw LF string appends M unencoded after those bytes, and the Wiegand string returns M alone.
 * The general string also serves as the Manchester-decoded format. All maps must be filled before
 * the getter calls at the end of init read them.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

/**
 * HID core 36 bit
 */
class HID36Converter(code: String) : CustomFormatConverter() {

    init {
        // One list is cleared and refilled for every string; joinToString copies its contents into
        // a new String, so reusing the list does not alter stored entries.
        val xFormat = ArrayList<String>(8)
        xFormat.addAll(listOf(
            M_EQUAL_EF,
            E_EQUAL_M_EX,
            ZERO_M_X,
            RETURN_MANCHESTER))
        val aFormat = xFormat.joinToString(";")
        // The general and Manchester-decoded maps share one string for A17601, as they do for
        // every code below.
        iFormatMap[A17601] = aFormat
        iRawLFFormatWithManchesterDecodedMap[A17601] = aFormat

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EF,
            E_EQUAL_M_EX,
            ZERO_M_X,
            RETURN_55_M))
        iRawLFFormatMap[A17601] = xFormat.joinToString(";")

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EF,
            E_EQUAL_M_EX,
            ZERO_M_X,
            RETURN_M))
        // Unlike the 34- and 35-bit converters, the Wiegand string keeps the same 36-position M
        // line as the LF strings, and only the return line differs.
        iWiegandFormatMap[A17601] = xFormat.joinToString(";")

        // =======================================C10202=================================================================
        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_OFF_E,
            ZERO_M,
            E_EQUAL_M_E,
            RETURN_MANCHESTER))
        val cFormat = xFormat.joinToString(";")
        iFormatMap[C10202] = cFormat
        iRawLFFormatWithManchesterDecodedMap[C10202] = cFormat

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_OFF_E,
            ZERO_M,
            E_EQUAL_M_E,
            RETURN_55_M))
        iRawLFFormatMap[C10202] = xFormat.joinToString(";")

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_OFF_E,
            ZERO_M,
            E_EQUAL_M_E,
            RETURN_M))
        iWiegandFormatMap[C10202] = xFormat.joinToString(";")

        // =======================================H11601=================================================================
        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EAA_0,
            E_EQUAL_M,
            ZERO_M_0,
            RETURN_MANCHESTER))
        val hFormat = xFormat.joinToString(";")
        iFormatMap[H11601] = hFormat
        iRawLFFormatWithManchesterDecodedMap[H11601] = hFormat

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EAA_0,
            E_EQUAL_M,
            ZERO_M_0,
            RETURN_55_M))
        iRawLFFormatMap[H11601] = xFormat.joinToString(";")

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EAA_0,
            E_EQUAL_M,
            ZERO_M_0,
            RETURN_M))
        iWiegandFormatMap[H11601] = xFormat.joinToString(";")

        // =======================================H11601_Expanded========================================================
        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EFF_0,
            E_EQUAL_M_EXX,
            ZERO_M_DOT_0,
            RETURN_MANCHESTER))
        val expandedFormat = xFormat.joinToString(";")
        iFormatMap[H11601_Expanded] = expandedFormat
        iRawLFFormatWithManchesterDecodedMap[H11601_Expanded] = expandedFormat

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EFF_0,
            E_EQUAL_M_EXX,
            ZERO_M_DOT_0,
            RETURN_55_M))
        iRawLFFormatMap[H11601_Expanded] = xFormat.joinToString(";")

        xFormat.clear()
        xFormat.addAll(listOf(
            M_EQUAL_EFF_0,
            E_EQUAL_M_EXX,
            ZERO_M_DOT_0,
            RETURN_M))
        iWiegandFormatMap[H11601_Expanded] = xFormat.joinToString(";")

        // The getters look the code up in the maps filled above, so it selects among A17601,
        // C10202, H11601 and H11601_Expanded.
        initData(getFormat(code), getWiegandFormat(code), getRawLFFormat(code), getRawLFFormatWithManchesterDecoded(code))
    }

    companion object {
        const val A17601 = "A17601"

        const val C10202 = "C10202"

        const val H11601 = "H11601"

        const val H11601_Expanded = "H11601_Expanded"

        /**
         * A17601 layout: E, 8 F, 16 C, O and 10 fixed 0 positions, 36 in all.
         */
        private const val M_EQUAL_EF = "M=  EF FFFF FFFC CCCC CCCC CCCC CCCO 0000 0000 00"

        /**
         * Marks the 12 positions after E (8 F and the first 4 C); the O= line then marks the
         * following 12 C positions up to O.
         */
        private const val E_EQUAL_M_EX = "E=M(Ex xxxx xxxx xxx. .... .... .... .... .... ..)"

        private const val ZERO_M_X = "O=M(.. .... .... ...x xxxx xxxx xxxO .... .... ..)"

        /**
         * The header bytes end in $5A here, where the 34- and 35-bit strings use $59.
         */
        private const val RETURN_55_M = "return=$55 $55 $55 $55 $1D $55 $5A + M"

        private const val RETURN_M = "return=M"

        private const val RETURN_MANCHESTER = "return=$55 $55 $55 $55 $1D $55 $5A + manchester(M)"

        /**
         * C10202 layout: O, 16 F, 16 C, 2 A and E, 36 positions, with O first and E last, the
         * reverse order of A17601.
         */
        private const val M_EQUAL_OFF_E = "M=  OFF FFFF FFFF FFFF FFCC CCCC CCCC CCCC CCAA E"

        /**
         * O= marks positions 2 to 18 (16 F and one C), and E= marks positions 19 to 35 (15 C and
         * both A), 17 positions each.
         */
        private const val ZERO_M = "O=M(Oxx xxxx xxxx xxxx xxx. .... .... .... .... .)"

        private const val E_EQUAL_M_E = "E=M(... .... .... .... ...x xxxx xxxx xxxx xxxx E)"

        /**
         * H11601 layout: E, 5 A, 11 F, 18 C and O, 36 positions.
         */
        private const val M_EQUAL_EAA_0 = "M=  EAA AAAF FFFF FFFF FFCC CCCC CCCC CCCC CCCC O"

        /**
         * Marks the 17 positions before O, all C.
         */
        private const val ZERO_M_0 = "O=M(... .... .... .... ...x xxxx xxxx xxxx xxxx O)"

        private const val E_EQUAL_M = "E=M(Exx xxxx xxxx xxx. xxx. .... .... .... .... .)"

        /**
         * H11601_Expanded layout: E, 14 F, 20 C and O, 36 positions.
         */
        private const val M_EQUAL_EFF_0 = "M=  EFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC O"

        private const val E_EQUAL_M_EXX = "E=M(Exx xxxx xxxx xxx. xx.. .... .... .... .... .)"

        /**
         * Marks positions 18 to 35, all C, before O.
         */
        private const val ZERO_M_DOT_0 = "O=M(... .... .... .... ..xx xxxx xxxx xxxx xxxx O)"
    }

}
