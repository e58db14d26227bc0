/*
 * Registers one fixed layout with initData. Its E mask covers the first F/C half and its O mask
 * the second half. The card template puts constant $55/$1D/$59 bytes before manchester(M), and the
 * raw template puts them before M. The Wiegand template drops both the leading 000 001 positions
 * and the byte prefix.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

class HID26Converter : CustomFormatConverter() {

    private var iFormat = "M=  000 001E FFFF FFFF CCCC CCCC CCCC CCCC O;" +
            "E=M(... ...E xxxx xxxx xxxx .... .... .... .);" +
            "O=M(... .... .... .... .... xxxx xxxx xxxx O);" +
            "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 \$55 + manchester(M)"

    private var iRawLFFormat = "M=  000 001E FFFF FFFF CCCC CCCC CCCC CCCC O;" +
            "E=M(... ...E xxxx xxxx xxxx .... .... .... .);" +
            "O=M(... .... .... .... .... xxxx xxxx xxxx O);" +
            "return=\$55 \$55 \$55 \$55 \$1D \$55 \$59 \$55 + M"

    /**
     * The same string as iFormat, so it keeps the manchester(M) return.
     */
    private var iRawLFWithManchesterDecodedFormat = iFormat
    private var iWiegandFormat = "M=  E FFFF FFFF CCCC CCCC CCCC CCCC O;" +
            "E=M(E xxxx xxxx xxxx .... .... .... .);" +
            "O=M(. .... .... .... xxxx xxxx xxxx O);" +
            "return=M"



    init {
        initData(iFormat, iWiegandFormat, iRawLFFormat, iRawLFWithManchesterDecodedFormat)
    }
}
