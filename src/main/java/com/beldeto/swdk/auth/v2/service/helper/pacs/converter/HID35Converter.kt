/*
 * Builds 35-bit format strings and passes either a standard set or, when the constructor flag is
 * true, a triple set to CustomFormatConverter. Each string joins with ";" an M= layout, E= and O=
 * lines that mark positions of M with x, and a return= line. The init block always calls initData
 * with the standard set first. Only for triple does it then replace all four formats through the
 * setters.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

/**
 * HID core 35 bit
 */
class HID35Converter(triple: Boolean) : CustomFormatConverter() {

    /**
     * Standard general format, also assigned to the Manchester-decoded field because both use the
     * same string.
     */
    private lateinit var iFormat: String
    private lateinit var iWiegandFormat: String
    private lateinit var iRawLFFormat: String
    private lateinit var iRawLFWithManchesterDecodedFormat: String
    private lateinit var iFormatTriple: String
    private lateinit var iWiegandFormatTriple: String
    private lateinit var iRawLFFormatTriple: String
    private lateinit var iRawLFWithManchesterDecodedFormatTriple: String

    init {

        // The list is reused for each set, and each joinToString result is a separate String that
        // later clearing leaves intact.
        val xFormat = ArrayList<String>(8)
        xFormat.addAll(listOf(
            "M=  1EF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC O",
            "E=M(.Ex xxxx xxxx xxxx xxxx .... .... .... .... .)",
            "O=M(... .... .... .... .... xxxx xxxx xxxx xxxx O)",
            "return=$55 $55 $55 $55 $1D $55 $59 + manchester(M)"))
        iFormat = xFormat.joinToString(";")
        iRawLFWithManchesterDecodedFormat = iFormat

        xFormat.clear()
        xFormat.addAll(listOf(
            "M=  1EF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC O",
            "E=M(.Ex xxxx xxxx xxxx xxxx .... .... .... .... .)",
            "O=M(... .... .... .... .... xxxx xxxx xxxx xxxx O)",
            "return=$55 $55 $55 $55 $1D $55 $59 + M"))
        iRawLFFormat = xFormat.joinToString(";")

        xFormat.clear()
        xFormat.addAll(listOf(
            "M=  EF FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC O",
            "E=M(Ex xxxx xxxx xxxx xxxx .... .... .... .... .)",
            "O=M(.. .... .... .... .... xxxx xxxx xxxx xxxx O)",
            "return=M"))
        iWiegandFormat = xFormat.joinToString(";")

        // Formats used when [triple] is set
        xFormat.clear()
        // The triple set has one E= and two O= lines; the first two mark positions in a repeating
        // two-of-three pattern, and the second O= line marks nearly every position.
        xFormat.addAll(listOf(
            "M=  1OE FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC O",
            "E=M(..E xx.x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .)",
            "O=M(..x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .xx. O)",
            "O=M(.Ox xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx x)",
            "return=$55 $55 $55 $55 $1D $55 $59 + manchester(M)"))
        iFormatTriple = xFormat.joinToString(";")
        iRawLFWithManchesterDecodedFormatTriple = iFormatTriple

        xFormat.clear()
        xFormat.addAll(listOf(
            "M=  1OE FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC O",
            "E=M(..E xx.x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .)",
            "O=M(..x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .xx. O)",
            "O=M(.Ox xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx x)",
            "return=$55 $55 $55 $55 $1D $55 $59 + M"))
        iRawLFFormatTriple = xFormat.joinToString(";")

        xFormat.clear()
        xFormat.addAll(listOf(
            "M=  OE FFFF FFFF FFFF CCCC CCCC CCCC CCCC CCCC O",
            "E=M(.E xx.x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .)",
            "O=M(.x x.xx .xx. xx.x x.xx .xx. xx.x x.xx .xx. O)",
            "O=M(Ox xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx x)",
            "return=M"))
        iWiegandFormatTriple = xFormat.joinToString(";")

        // The setter calls follow initData, so for triple the triple strings are the last ones
        // passed.
        initData(iFormat, iWiegandFormat, iRawLFFormat, iRawLFWithManchesterDecodedFormat)
        if (triple) {
            setFormat(iFormatTriple)
            setWiegandFormat(iWiegandFormatTriple)
            setRawLFFormat(iRawLFFormatTriple)
            setRawLFFormatWithManchesterDecoded(iRawLFWithManchesterDecodedFormatTriple)
        }
    }
}
