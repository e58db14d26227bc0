/*
 * Chooses one of three layouts by the code given to the constructor. The init block fills the base
 * class's four maps under the keys COMPATIBLE, K11101 and H10348. It then looks up the entries for
 * code and passes them to initData, so every entry must be stored before that last call. In each
 * layout, the card template returns prefixed manchester(M), the raw template returns prefixed M,
 * the card template doubles as the decoded-raw entry, and the Wiegand template leaves out the
 * leading 000 1 and the prefix.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

class HID32Converter(code: String) : CustomFormatConverter() {
    companion object {
        const val COMPATIBLE = "HID32_COMPATIBLE"
        const val K11101 = "K11101"
        const val H10348 = "H10348"

        const val RESULT_EQUAL_M = "return=M"
        const val RETURN_PLUS_M =
            "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 + M"

        const val RETURN_PLUS_MANCHESTER =
            "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 + manchester(M)"

        /**
         * These masks match the ones written inline in the K11101 and H10348 card templates, but
         * only the raw templates use them. If one copy is edited without the other, the card and
         * raw layouts drift apart.
         */
        const val E_M_EXX = "E=M(... .Exx xxxx xxxx xxxx x... .... .... .... .)"
        const val ZERO_M_EXX = "O=M(... .... .... .... .... .xxx xxxx xxxx xxxx O)"

    }

    init {
        // The locals are reassigned for each layout. Each map keeps whatever string the local held
        // when it was stored, so a store has to follow the assignment it belongs to.
        var iFormat: String
        var iRawLFFormat: String
        var iWiegandFormat: String

        // format for compatible
        iFormat = "M=  000 1EFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC O;" +
                "E=M(... .Exx xxxx xxxx xxxx .... .... .... .... .);" +
                "O=M(... .... .... .... .... xxxx xxxx xxxx xxxx O);" +
                RETURN_PLUS_MANCHESTER
        iFormatMap[COMPATIBLE] = iFormat
        // The decoded-raw entry is the card template itself, so its return clause is
        // manchester(M).
        iRawLFFormatWithManchesterDecodedMap[COMPATIBLE] = iFormat

        iRawLFFormat = "M=  000 1EFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC O;" +
                "E=M(... .Exx xxxx xxxx xxxx .... .... .... .... .);" +
                "O=M(... .... .... .... .... xxxx xxxx xxxx xxxx O);" +
                "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 + M"
        iRawLFFormatMap[COMPATIBLE] = iRawLFFormat

        iWiegandFormat = "M=  EFF FFFF FFFF FFFF CCCC CCCC CCCC CCCC O;" +
                "E=M(Exx xxxx xxxx xxxx .... .... .... .... .);" +
                "O=M(... .... .... .... xxxx xxxx xxxx xxxx O);" +
                RESULT_EQUAL_M
        iWiegandFormatMap[COMPATIBLE] = iWiegandFormat

        // format for K11101
        iFormat = "M=  000 1EFF FFFA AAAA AAAA CCCC CCCC CCCC CCCC O;" +
                "E=M(... .Exx xxxx xxxx xxxx x... .... .... .... .);" +
                "O=M(... .... .... .... .... .xxx xxxx xxxx xxxx O);" +
                RETURN_PLUS_MANCHESTER
        // K11101 puts an A field between F and C. Its E and O masks split the positions one place
        // later than the COMPATIBLE masks do.
        iFormatMap[K11101] = iFormat
        iRawLFFormatWithManchesterDecodedMap[K11101] = iFormat

        iRawLFFormat = "M=  000 1EFF FFFA AAAA AAAA CCCC CCCC CCCC CCCC O;" +
                E_M_EXX + ";" +
                ZERO_M_EXX + ";" +
                "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 + M"
        iRawLFFormatMap[K11101] = iRawLFFormat

        iWiegandFormat = "M=  EFF FFFA AAAA AAAA CCCC CCCC CCCC CCCC O;" +
                "E=M(Exx xxxx xxxx xxxx x... .... .... .... .);" +
                "O=M(... .... .... .... .xxx xxxx xxxx xxxx O);" +
                RESULT_EQUAL_M
        iWiegandFormatMap[K11101] = iWiegandFormat

        // format for H10348
        iFormat = "M=  000 1EFF FFFC CCCC CCCC CCCC CCCC CCCC CCCC O;" +
                "E=M(... .Exx xxxx xxxx xxxx x... .... .... .... .);" +
                "O=M(... .... .... .... .... .xxx xxxx xxxx xxxx O);" +
                RETURN_PLUS_MANCHESTER
        // H10348 keeps the K11101 masks, but C takes the place of the A field, which gives one
        // longer C run.
        iFormatMap[H10348] = iFormat
        iRawLFFormatWithManchesterDecodedMap[H10348] = iFormat

        iRawLFFormat = "M=  000 1EFF FFFC CCCC CCCC CCCC CCCC CCCC CCCC O;" +
                E_M_EXX + ";" +
                ZERO_M_EXX + ";" +
                "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 + M"
        iRawLFFormatMap[H10348] = iRawLFFormat

        iWiegandFormat = "M=  EFF FFFC CCCC CCCC CCCC CCCC CCCC CCCC O;" +
                "E=M(Exx xxxx xxxx xxxx x... .... .... .... .);" +
                "O=M(... .... .... .... .xxx xxxx xxxx xxxx O);" +
                RESULT_EQUAL_M
        iWiegandFormatMap[H10348] = iWiegandFormat

        // Placed last so the getters find all three layouts in the maps filled above.
        initData(getFormat(code), getWiegandFormat(code), getRawLFFormat(code), getRawLFFormatWithManchesterDecoded(code))
    }
}
