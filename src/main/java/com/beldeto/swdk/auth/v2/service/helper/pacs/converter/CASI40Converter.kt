/*
 * Builds a card converter that gives four format templates to CustomFormatConverter.initData and
 * changes the card serial before blocks are generated. The card and raw templates share one bit
 * layout. iFormat returns manchester(M), iRawLFFormat returns M itself, and
 * iRawLFWithManchesterDecodedFormat is the same string as iFormat. Only doCardBlocks is
 * overridden, so getTrustCardSerial affects block output and no other inherited conversion.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

import kotlin.math.pow

open class CASI40Converter : CustomFormatConverter() {
    /**
     * Each E=M(...) line pairs one E position, written as E in its mask, with the positions marked
     * x. The first ten lines each take one four-position group, and the last four each take one
     * column across all ten groups.
     */
    private var iFormat =
        "M=  111111111 FFFF E FFFF E FFFF E FFFF E FFFF E FCCC E CCCC E CCCC E CCCC E CCCC E EEEE 0;" +
                "E=M(......... xxxx E .... . .... . .... . .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . xxxx E .... . .... . .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . xxxx E .... . .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . xxxx E .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . xxxx E .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . xxxx E .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . xxxx E .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . .... . xxxx E .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . .... . .... . xxxx E .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . .... . .... . .... . xxxx E .... .);" +
                "E=M(......... x... . x... . x... . x... . x... . x... . x... . x... . x... . x... . E... .);" +
                "E=M(......... .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .E.. .);" +
                "E=M(......... ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..E. .);" +
                "E=M(......... ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...E .);" +
                "return=manchester(M)"

    /**
     * Identical to iFormat except for the return clause, so a change to the layout must be made in
     * both strings.
     */
    private var iRawLFFormat =
        "M=  111111111 FFFF E FFFF E FFFF E FFFF E FFFF E FCCC E CCCC E CCCC E CCCC E CCCC E EEEE 0;" +
                "E=M(......... xxxx E .... . .... . .... . .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . xxxx E .... . .... . .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . xxxx E .... . .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . xxxx E .... . .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . xxxx E .... . .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . xxxx E .... . .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . xxxx E .... . .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . .... . xxxx E .... . .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . .... . .... . xxxx E .... . .... .);" +
                "E=M(......... .... . .... . .... . .... . .... . .... . .... . .... . .... . xxxx E .... .);" +
                "E=M(......... x... . x... . x... . x... . x... . x... . x... . x... . x... . x... . E... .);" +
                "E=M(......... .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .x.. . .E.. .);" +
                "E=M(......... ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..x. . ..E. .);" +
                "E=M(......... ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...x . ...E .);" +
                "return=M"

    /**
     * Passed to initData as the very same string as iFormat, including its manchester(M) return.
     */
    private var iRawLFWithManchesterDecodedFormat = iFormat
    /**
     * A separate layout from the card templates above. The leading E is paired with the first
     * twenty positions, and the trailing O with all thirty-nine positions before it.
     */
    private var iWiegandFormat = "M=  ENNN NNNN NNNN NNNN NNNN NNNN NNNN NNNN NNNN NNNO;" +
            "E=M(Exxx xxxx xxxx xxxx xxxx .... .... .... .... ....);" +
            "O=M(xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxO);" +
            "return=M"

    /**
     * Kotlin runs initializers in declaration order, so the templates are already set when this
     * block runs.
     */
    init {
        initData(iFormat, iWiegandFormat, iRawLFFormat, iRawLFWithManchesterDecodedFormat)
    }

    /**
     * Facility and extend pass through unchanged; only the serial is replaced.
     */
    @Throws(Exception::class)
    open override fun doCardBlocks(facility: Long, cardSerial: Long, extend: Long): ByteArray {
        return super.doCardBlocks(facility, getTrustCardSerial(cardSerial), extend)
    }


    /**
     * Above 524287 (2^19 − 1) only the low 19 bits are kept, so 600000 becomes 75712. Below that,
     * the serial is kept when serial + 66606 fits in 262143 (100000 gives a sum of 166606, so
     * 100000 is returned). Otherwise the sum is returned, so 200000 becomes 266606. The boundary
     * is 195537, which stays as is, while 195538 becomes 262144.
     */
    private fun getTrustCardSerial(cardSerial: Long): Long {
        val addCardSerial = cardSerial + 66606
        if (cardSerial > (2.0.pow(19.0) - 1)) {
            return cardSerial and (2.0.pow(19.0) - 1).toLong()
        } else if (addCardSerial <= 262143) {
            return cardSerial
        }
        return addCardSerial
    }
}
