/*
 * Stores one layout, D10202, in the base class's four maps, then passes the entries for the
 * constructor's code to initData. The card template puts constant bytes before manchester(M), the
 * raw template puts them before M, and the decoded-raw entry reuses the card template. The Wiegand
 * template drops the leading 001 and the prefix. E is paired with the positions before the split
 * and O with those after it.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

class HID33Converter(code: String) : CustomFormatConverter() {
    companion object {
        const val COMPATIBLE = "HID33_COMPATIBLE"
        const val D10202 = "D10202"
    }

    init {
        var iFormat: String
        var iRawLFFormat: String
        var iWiegandFormat: String

        // D10202 format
        iFormat = "M=  001 EFFF FFFF CCCC CCCC CCCC CCCC CCCC CCCC O;" +
                "E=M(... Exxx xxxx xxxx xxx. .... .... .... .... .);" +
                "O=M(... .... .... .... ...x xxxx xxxx xxxx xxxx O);" +
                "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 + manchester(M)"

        iFormatMap[D10202] = iFormat
        // The same string as iFormat, so its return clause is manchester(M).
        iRawLFFormatWithManchesterDecodedMap[D10202] = iFormat

        iRawLFFormat = "M=  001 EFFF FFFF CCCC CCCC CCCC CCCC CCCC CCCC O;" +
                "E=M(... Exxx xxxx xxxx xxx. .... .... .... .... .);" +
                "O=M(... .... .... .... ...x xxxx xxxx xxxx xxxx O);" +
                "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 + M"

        iRawLFFormatMap[D10202] = iRawLFFormat

        iWiegandFormat = "M=  EFFF FFFF CCCC CCCC CCCC CCCC CCCC CCCC O;" +
                "E=M(Exxx xxxx xxxx xxx. .... .... .... .... .);" +
                "O=M(.... .... .... ...x xxxx xxxx xxxx xxxx O);" +
                "return=M"

        iWiegandFormatMap[D10202] = iWiegandFormat

        // Runs after the D10202 entries are stored, so the getters can find them for that code.
        initData(getFormat(code), getWiegandFormat(code), getRawLFFormat(code), getRawLFFormatWithManchesterDecoded(code))
    }
}
