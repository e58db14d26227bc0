/*
 * Builds the format strings for four 34-bit card codes and hands the set picked by the
 * constructor's code to CustomFormatConverter. Each set joins with ";" an M= layout line, E= and
 * O= lines that mark positions of M with x, and a return= line. The init block first fills four
 * inherited maps keyed by code: general, raw LF, Wiegand and Manchester-decoded. Only then does it
 * read the chosen entries back through the getters for initData, so every map entry must be stored
 * before that final call.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

/**
 * HID core 34 bit H10306 -> [C10001], [N10002]
 */
class HID34Converter(code: String) : CustomFormatConverter() {

    init {

        // One list is cleared and refilled for every set, which is harmless because joinToString
        // returns a new String and the stored entries do not change.
        val xFormat = ArrayList<String>(8)
        xFormat.clear()
        xFormat.add("M=  01E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC O")
        // In this layout E sits after the fixed 01 and marks the 16 F positions (4 to 19), while
        // O= marks the 16 C positions just before O.
        xFormat.add("E=M(..E xxxx xxxx xxxx xxxx .... .... .... .... .)")
        xFormat.add("O=M(... .... .... .... .... xxxx xxxx xxxx xxxx O)")
        xFormat.add("return=$55 $55 $55 $55 $1D $55 $59 + manchester(M)")
        var sStr = xFormat.joinToString(";")
        // COMPATIBLE and H10306 get identical strings, and the general and Manchester-decoded maps
        // share one string whose return line wraps M in manchester().
        iFormatMap[COMPATIBLE] = sStr
        iFormatMap[H10306] = sStr
        iRawLFFormatWithManchesterDecodedMap[COMPATIBLE] = sStr
        iRawLFFormatWithManchesterDecodedMap[H10306] = sStr

        xFormat.clear()
        xFormat.add("M=  01E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC O")
        xFormat.add(E_M_XXXX)
        xFormat.add("O=M(... .... .... .... .... xxxx xxxx xxxx xxxx O)")
        xFormat.add("$RETURN_55_M")
        sStr = xFormat.joinToString(";")
        iRawLFFormatMap[COMPATIBLE] = sStr
        iRawLFFormatMap[H10306] = sStr

        xFormat.clear()
        // The Wiegand layout drops the leading 01: E, 32 positions and O give 34 positions,
        // against 36 in the LF layouts, and its return line yields M alone.
        xFormat.add("M=  E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC O")
        xFormat.add("E=M(E xxxx xxxx xxxx xxxx .... .... .... .... .)")
        xFormat.add("O=M(. .... .... .... .... xxxx xxxx xxxx xxxx O)")
        xFormat.add(RETURN_M)
        sStr = xFormat.joinToString(";")
        iWiegandFormatMap[COMPATIBLE] = sStr
        iWiegandFormatMap[H10306] = sStr

        xFormat.clear()
        // C10001 places C before F, the reverse of H10306, and has no E= or O= lines, so only
        // fixed 0 and 1 positions surround the fields.
        xFormat.add("M=  010 CCCC CCCC CCCC CCCC 000F FFFF FFFF FFFF 1")
        xFormat.add("return=$55 $55 $55 $55 $1D $55 $59 + manchester(M)")
        sStr = xFormat.joinToString(";")
        iFormatMap[C10001] = sStr
        iRawLFFormatWithManchesterDecodedMap[C10001] = sStr

        xFormat.clear()
        xFormat.add("M=  010 CCCC CCCC CCCC CCCC 000F FFFF FFFF FFFF 1")
        // The raw LF string differs from the general one only in appending M without Manchester
        // encoding after the same header bytes.
        xFormat.add("return=$55 $55 $55 $55 $1D $55 $59 + M")
        sStr = xFormat.joinToString(";")
        iRawLFFormatMap[C10001] = sStr

        xFormat.clear()
        // Counted as 1 + 16 C + 000 + 13 F + 1, this gives 34 positions, matching the H10306
        // Wiegand width.
        xFormat.add("M=  0 CCCC CCCC CCCC CCCC 000F FFFF FFFF FFFF 1")
        xFormat.add(RETURN_M)
        sStr = xFormat.joinToString(";")
        iWiegandFormatMap[C10001] = sStr

        xFormat.clear()
        xFormat.add("M=  01E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC E")
        xFormat.add(E_M_XXXX)
        xFormat.add("E=M(... .... .... .... .... xxxx xxxx xxxx xxxx E)")
        xFormat.add(RETURN_55_MANCHESTER)
        sStr = xFormat.joinToString(";")
        iFormatMap[N10002] = sStr
        iRawLFFormatWithManchesterDecodedMap[N10002] = sStr

        xFormat.clear()
        xFormat.add("M=  01E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC E")
        xFormat.add(E_M_XXXX)
        xFormat.add("E=M(... .... .... .... .... xxxx xxxx xxxx xxxx E)")
        xFormat.add("$RETURN_55_M")
        sStr = xFormat.joinToString(";")
        iRawLFFormatMap[N10002] = sStr

        xFormat.clear()
        xFormat.add("M=  E FFFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC E")
        xFormat.add("E=M(E xxxx xxxx xxxx xxxx .... .... .... .... .)")
        xFormat.add("E=M(. .... .... .... .... xxxx xxxx xxxx xxxx E)")
        xFormat.add("$RETURN_M")
        sStr = xFormat.joinToString(";")
        iWiegandFormatMap[N10002] = sStr

        // The getters read the maps filled above, so the code argument decides which of the four
        // sets initData receives.
        initData(getFormat(code), getWiegandFormat(code), getRawLFFormat(code), getRawLFFormatWithManchesterDecoded(code))
    }

    companion object {

        /**
         * Map key that shares every string with H10306.
         */
        const val COMPATIBLE = "HID34_COMPATIBLE"

        const val C10001 = "C10001"

        const val N10002 = "N10002"

        const val H10306 = "H10306"

        private const val E_M_XXXX = "E=M(..E xxxx xxxx xxxx xxxx .... .... .... .... .)"

        private const val RETURN_55_M = "return=$55 $55 $55 $55 $1D $55 $59 + M"

        private const val RETURN_55_MANCHESTER = "return=$55 $55 $55 $55 $1D $55 $59 + manchester(M)"

        private const val RETURN_M = "return=M"
    }
}
