/*
 * Encodes card values (facility, extension, card serial, or a caller-supplied string of data bits)
 * into bit strings and byte arrays by running line-based format templates, and decodes Wiegand
 * byte arrays back into facility, extension and card serial. Four template lists are set through
 * the setters or initData and must be in place before any encode or decode call. genBits evaluates
 * each "key=value" line in order, keeping every result in a map so later lines can refer to
 * earlier ones through concatenation, copies, single-bit assignment, parity and manchester, repeat
 * or xor expressions. The line keyed "return" supplies the output, which toBytes packs. Decoding
 * reads a bit-count and alignment header, then checks each Wiegand template line against the bits,
 * extracting fields and verifying parity and checksum.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

import com.beldeto.swdk.auth.v2.entities.utils.HexUtil
import com.beldeto.swdk.auth.v2.service.helper.pacs.format.AlignData
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.CardFormatUtils
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.Convert
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.StringUtils
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.WiegandField
import com.beldeto.swdk.utils.extensions.IntExt.Companion.toBinaryString
import com.beldeto.swdk.utils.extensions.StringExt.Companion.replaceAt
import com.beldeto.swdk.utils.extensions.StringExt.Companion.startsWith
import com.beldeto.swdk.utils.extensions.StringExt.Companion.subToken
import com.beldeto.swdk.utils.extensions.StringExt.Companion.substitute

/**
 * Open so subclasses can override the protected hooks (toBits, toBytes, getFormats,
 * bitsDataFromWiegand, getAndCheckWiegandValid); the four template lists below are the state that
 * every encode and decode method reads.
 */
@Suppress("unused")
open class CustomFormatConverter : PacsConverter {
    /**
     * Template strings keyed by format code; getFormat reads this map and rejects a code with
     * IllegalArgumentException when it is not present.
     */
    protected val iFormatMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Template strings keyed by format code for the Wiegand form, read only by getWiegandFormat.
     */
    protected val iWiegandFormatMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Template strings keyed by format code for raw LF data, read only by getRawLFFormat.
     */
    protected val iRawLFFormatMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Template strings keyed by format code for Manchester-decoded raw LF data, read only by
     * getRawLFFormatWithManchesterDecoded.
     */
    protected val iRawLFFormatWithManchesterDecodedMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Trimmed template lines used by doCardBlocks; set to null when setFormat gets null, after
     * which generating from it fails on the !! in genBits.
     */
    private var iFormats: MutableList<String>? = ArrayList(8)
    /**
     * Trimmed Wiegand template lines, used both to encode (doCardWiegand) and to decode
     * (doDecodeWiegand, checkIfBitsIsValid).
     */
    private var iWiegandFormats: MutableList<String>? = ArrayList(8)
    /**
     * Trimmed raw LF template lines used by doRawLFData and returned as-is by getRawLFFormats.
     */
    private var iRawLFFormats: MutableList<String>? = ArrayList(8)
    /**
     * Trimmed template lines for Manchester-decoded raw LF data; an empty list makes
     * doRawLFDataWithManchesterDecoded return null rather than an empty array.
     */
    private var iRawLFWithManchesterDecodedFormats: MutableList<String>? = ArrayList(8)

    /**
     * Leaves every template list empty, so genBits loops zero times, returns "" and the encode
     * methods produce an empty byte array until a setter is called.
     */
    constructor() : super()

    /**
     * Parses all four templates at once through initData; any argument may be null, which clears
     * that list.
     */
    constructor(
        format: String?,
        wiegandFormat: String?,
        rawLFFormat: String?,
        rawLFDataWithManchesterDecoded: String?
    ) : super() {
        initData(
            format, wiegandFormat, rawLFFormat, rawLFDataWithManchesterDecoded
        )
    }

    /**
     * Replaces all four lists in a fixed order; each setter is independent, so the order only
     * matters if a subclass overrides one of them.
     */
    fun initData(
        format: String?,
        wiegandFormat: String?,
        rawLFFormat: String?,
        rawLFDataWithManchesterDecoded: String?
    ) {
        setFormat(format)
        setWiegandFormat(wiegandFormat)
        setRawLFFormat(rawLFFormat)
        setRawLFFormatWithManchesterDecoded(rawLFDataWithManchesterDecoded)
    }

    /**
     * Returns the live list held in iFormats, so changes made through a cast would alter what
     * doCardBlocks generates.
     */
    protected open fun getFormats(): List<String>? {
        return iFormats
    }


    /**
     * Returns the same list object that doRawLFData uses, or null after setRawLFFormat(null).
     */
    open fun getRawLFFormats(): List<String>? {
        return iRawLFFormats
    }

    /**
     * Copies one character between two stored values for lines such as "A[2]=B[0]", where the
     * index counts from the right end. Example: A="10010", B="01": keyIndex = 5-2-1 = 2,
     * valueIndex = 2-0-1 = 1, so B's '1' replaces A's third character, giving "10110". Both base
     * names must already be in the map and both brackets must hold integers, otherwise the !! or
     * toInt throws.
     */
    private fun assign(map: MutableMap<String?, String?>, key: String?, value: String) {
        val keyKey = key.subToken(0, "[")
        val valueKey = value.subToken(0, "[")

        val keyData = map[keyKey]
        val valueData = map[valueKey]

        val keyLength = keyData!!.length
        val keyIndex = keyLength - key.subToken("[", "]")?.toInt()!! - 1

        val valueLength = valueData!!.length
        val valueIndex = valueLength - value.subToken("[", "]")?.toInt()!! - 1
        map[keyKey] = (keyData.substring(0, keyIndex) + valueData.substring(
            valueIndex,
            valueIndex + 1
        )
                + keyData.substring(keyIndex + 1))
    }

    /**
     * copyOf pads the receiver with zeros to the combined length and copyInto fills that tail with
     * the argument, returning the same result array.
     */
    private fun ByteArray.concat(array: ByteArray): ByteArray {
        val result = this.copyOf(this.size + array.size)
        return array.copyInto(result, this.size, 0, array.size)
    }

    /**
     * Generates the block bits from iFormats and packs them right-aligned, so any zero padding
     * goes at the front of the first byte.
     */
    override fun doCardBlocks(facility: Long, cardSerial: Long, extend: Long): ByteArray {
        val bits = genBits(iFormats, facility, cardSerial, extend)
        return toBytes(bits, AlignData.RIGHT)
    }

    /**
     * Delegates through this.doCardBlocks, so a subclass override of doCardBlocks also changes
     * this result.
     */
    protected open fun doCardBlocksOld(
        facility: Long,
        cardSerial: Long,
        extend: Long
    ): ByteArray {
        return this.doCardBlocks(facility, cardSerial, extend)
    }

    /**
     * Same path as doCardBlocks but driven by the raw LF template list.
     */
    override fun doRawLFData(facility: Long, cardSerial: Long, extend: Long): ByteArray {
        val bits = genBits(iRawLFFormats, facility, cardSerial, extend)
        return toBytes(bits, AlignData.RIGHT)
    }

    /**
     * Returns null when the list is null or empty, which is how an empty string passed to
     * setRawLFFormatWithManchesterDecoded ends up here.
     */
    override fun doRawLFDataWithManchesterDecoded(
        facility: Long, cardSerial: Long, extend: Long
    ): ByteArray? {
        val rawData = this.iRawLFWithManchesterDecodedFormats
        if (rawData != null) {
            if (rawData.size > 0) {
                val bits =
                    genBits(
                        rawData,
                        facility,
                        cardSerial,
                        extend
                    )
                return toBytes(bits, AlignData.RIGHT)
            }
        }
        return null
    }

    /**
     * Encodes with the Wiegand template list and prefixes the packed bits with a two-byte header
     * that bitsDataFromWiegand reads back.
     */
    override fun doCardWiegand(
        facility: Long,
        cardSerial: Long,
        extend: Long,
        alignData: AlignData
    ): ByteArray {
        val bits = genBits(iWiegandFormats, facility, cardSerial, extend)
        return cardWiegandFromBits(bits, alignData ?: AlignData.LEFT)
    }


    /**
     * Example: 26 bits give the header byte 26 followed by ceil(26/8) = 4 data bytes; bit counts
     * above 255 do not fit the header, since toByte keeps only the low 8 bits.
     */
    private fun cardWiegandFromBits(bits: String?, alignData: AlignData): ByteArray {
        // Header: bit count, then alignment, followed by the packed bits
        return byteArrayOf((bits?.length ?: 0).toByte(), alignData.value)
            .concat(toBytes(bits, alignData))
    }


    /**
     * Reverses cardWiegandFromBits: byte 0 is the bit count, the alignment comes from
     * CardFormatUtils, and the bytes after index 2 carry the bits. At least three bytes are
     * required, and the data must contain at least as many bits as the header states, otherwise an
     * Exception naming the error is thrown.
     */
    protected open fun bitsDataFromWiegand(wiegand: ByteArray?): String {
        if (wiegand == null) {
            throw Exception("ErrorEnum.ERROR_WIEGAND_EMPTY")
        }
        if (wiegand.size <= 2) {
            throw Exception("ErrorEnum.ERROR_WEIGAND_LENGTH_INVALID")
        }
        // Masking with 0xFF reads the count as unsigned, so a header byte of 0xC8 means 200 rather
        // than a negative number.
        val bitsNumber = wiegand[0].toInt() and 0xFF
        if (bitsNumber <= 0) {
            throw Exception("ErrorEnum.ERROR_BITS_NUMBER_CANNOT_BE_ZERO")
        }

        // A null alignment from CardFormatUtils is turned into an error rather than falling back
        // to a default.
        val alignData =
            CardFormatUtils.alignDataFromWiegand(wiegand) ?: throw Exception("ErrorEnum.ERROR_WIEGAND_BITS_DATA_ALIGN_INVALID")
        val bits = toBits(wiegand.copyOfRange(2, wiegand.size))
        if (bits.length < bitsNumber) {
            throw Exception("ErrorEnum.ERROR_WIEGAND_BITS_DATA_INVALID")
        }

        // Example: header 26 with 4 data bytes gives 32 bits; LEFT keeps indices 0 until 26, RIGHT
        // keeps 6 until 32, matching where toBytes put the padding.
        val (beginIndex, endIndex) =
            if (alignData == AlignData.LEFT) Pair(0, bitsNumber) else Pair(bits.length - bitsNumber, bits.length)

        return bits.substring(beginIndex, endIndex)
    }

    /**
     * Collects the bits whose position in the pattern holds the given character, so the field need
     * not be contiguous. Example: bits "1011", pattern "xCCx", 'C' gives "01". Indexing follows
     * bits, so a pattern shorter than bits throws StringIndexOutOfBoundsException.
     */
    private fun extractBits(bits: String, patterString: String, pattern: Char): String {
        val sb = StringBuilder()
        for (index in bits.indices) {
            if (patterString[index] == pattern) {
                sb.append(bits[index])
            }
        }
        return sb.toString()
    }

    /**
     * Walks every Wiegand template line in order, applying the field extractors to that line's
     * pattern, and returns whatever facility, extension and card values were found. A value that
     * no line yields stays 0, and a later line overwrites an earlier one.
     */
    override fun doDecodeWiegand(wiegand: ByteArray): WiegandField {
        val bits = bitsDataFromWiegand(wiegand)
        checkIfBitsIsValid(bits)
        // Each line's pattern, with the decoded bits substituted in, is stored under its key here
        // so parity lines further down can count bits of an earlier line.
        val wiegandFieldMap: MutableMap<String?, String?> = HashMap()
        var facility: Long = 0
        var slot: Long = 0
        var card: Long = 0
        // The extractors run in a fixed order on the same value string; each substitutes its bits
        // into value, so later extractors see the partly filled pattern.
        for (i in iWiegandFormats!!.indices) {
            val wiegandFormat = iWiegandFormats!![i]
            var key = wiegandFormat.subToken(0, "=")
            var value = wiegandFormat.subToken(1, "=")?.replace(" ", "")!!
            // getFacilityCode is the only extractor whose unchanged result resets idx to 0; the
            // others leave idx as the previous step set it.
            val facilityCode = getFacilityCode(value, bits, 0)
            var idx: Int
            if (facilityCode.isChanged) {
                facility = facilityCode.facility
                value = facilityCode.value
                idx = facilityCode.idx
            } else {
                idx = 0
            }
            val siteCode = getSiteCode(value, bits, idx)
            if (siteCode.isChanged) {
                slot = siteCode.extend
                value = siteCode.value
                idx = siteCode.idx
            }
            // Card bits come from extractBits, so the card field may be scattered across the line,
            // unlike the contiguous facility and extension fields.
            val cardSerialCode = getCardSerialCode(value, bits, idx)
            if (cardSerialCode.isChanged) {
                card = cardSerialCode.cardSerial
                value = cardSerialCode.value
                idx = cardSerialCode.idx
            }
            // A combined field sets both facility and card, overriding values taken from the
            // separate facility and card patterns on the same line.
            val casiCode = getFacilityAndCardSerialCodeForCasi(value, bits, idx)
            if (casiCode.isChanged) {
                facility = casiCode.facility
                card = casiCode.cardSerial
                value = casiCode.value
                idx = casiCode.idx
            }
            // The checksum is computed from the card value decoded so far, so the card field must
            // appear on this line or an earlier one; otherwise card is still 0 and the check uses
            // 0.
            val checkSumCode = getCheckSumForTouchCom37Bits(value, bits, idx, card)
            if (checkSumCode.isChanged) {
                value = checkSumCode.value
                idx = checkSumCode.idx
            }
            // For a parity line the first character of the key picks even or odd parity, the name
            // before "(" selects the earlier line to check, and the text between the parentheses
            // marks the parity and covered positions.
            if (key.equals("") || key.equals("")) {
                val patternType = key!![0]
                key = value.subToken(0, "(")
                val pattern = value.subToken("(", ")")
                value = doDecodeWiegandWhenEvenOrOddParityPattern(
                    wiegandFieldMap, key, patternType, pattern, bits
                )
            }
            wiegandFieldMap[key] = value
        }
        // Only facility, extension and card serial are returned; the per-line map is used solely
        // for parity checks during this call.
        return WiegandField.Builder()
            .facility(facility)
            .extend(slot)
            .cardSerial(card)
            .build()
    }

    /**
     * Rejects empty bits, then for each template line selected by the prefix check compares the
     * total bit count with that line's pattern length after spaces are removed, throwing on any
     * mismatch.
     */
    private fun checkIfBitsIsValid(bits: String) {
        if (bits.length == 0) {
            throw Exception("ErrorEnum.ERROR_WIEGAND_BITS_DATA_EMPTY")
        }
        val bitsNumber = bits.length
        for (wiegandFormat in iWiegandFormats!!) {
            if (wiegandFormat.startsWith("")) {
                val bitsPattern = wiegandFormat.subToken(1, "")!!
                if (bitsNumber != bitsPattern.replace(" ", "").length) {
                    throw Exception("bits data length is not match")
                }
            }
        }
    }


    /**
     * Finds the facility pattern in value; if a '$' sits one or two characters before it, the text
     * is a literal and the result is returned with isChanged false. Otherwise it counts the
     * pattern characters, reads that many bits starting at the pattern's position, converts them
     * with Convert.toBin and substitutes the raw bits into value.
     */
    private fun getFacilityCode(value: String, bits: String, idx: Int): WiegrandFieldTemp =
        WiegrandFieldTemp().apply {
            this.value = value
            this.idx = idx
            this.idx = value.indexOf("")
            if (this.idx != -1) {
                if (this.idx != 0) {
                    if (value[this.idx - 1] == '$') {
                        return this
                    }
                    if (this.idx - 2 >= 0 && value[this.idx - 2] == '$') {
                        return this
                    }
                }
                var cnt = 0
                value.toCharArray().forEach {
                    if ("".contains(it)) { cnt++ }
                }

                // Assumes the field's characters are contiguous from the first match; too few bits
                // after idx throws StringIndexOutOfBoundsException.
                val facilityBits = bits.substring(this.idx, this.idx + cnt)
                facility = Convert.toBin(facilityBits)
                this.value = value.substitute("", facilityBits)
                isChanged = true
            }
        }

    /**
     * Same steps as getFacilityCode, but the number is stored in extend, which doDecodeWiegand
     * reports as the extension.
     */
    private fun getSiteCode(value: String, bits: String, idx: Int): WiegrandFieldTemp =
        WiegrandFieldTemp().apply {
            this.value = value
            this.idx = idx
            this.idx = value.indexOf("")
            if (this.idx != -1) {
                if (this.idx != 0) {
                    if (value[this.idx - 1] == '$') {
                        return this
                    }
                    if (this.idx - 2 >= 0 && value[this.idx - 2] == '$') {
                        return this
                    }
                }
                var cnt = 0
                value.toCharArray().forEach {
                    if ("".contains(it)) { cnt++ }
                }

                val slotBits = bits.substring(this.idx, this.idx + cnt)
                extend = Convert.toBin(slotBits)
                this.value = value.substitute("", slotBits)
                isChanged = true
            }
        }


    /**
     * Unlike the facility and extension extractors it does not count characters; extractBits picks
     * every position marked 'C' across the whole value.
     */
    private fun getCardSerialCode(value: String, bits: String, idx: Int): WiegrandFieldTemp =
        WiegrandFieldTemp().apply {
            this.value = value
            this.idx = idx
            this.idx = value.indexOf("")
            if (this.idx != -1) {
                if (this.idx != 0) {
                    if (value[this.idx - 1] == '$') { return this }
                    if (this.idx - 2 >= 0 && value[this.idx - 2] == '$') {
                        return this
                    }
                }
                val cardBits = extractBits(bits, value, 'C')
                cardSerial = Convert.toBin(cardBits)
                this.value = value.substitute("", cardBits)
                isChanged = true
            }
        }

    /**
     * Only a '$' immediately before the pattern marks it as a literal here, whereas the facility,
     * extension and card extractors also look two characters back.
     */
    private fun getFacilityAndCardSerialCodeForCasi(value: String, bits: String, idx: Int): WiegrandFieldTemp =
        WiegrandFieldTemp().apply {
            this.value = value
            this.idx = idx
            this.idx = value.indexOf("")
            if (this.idx != -1 && (this.idx == 0 || value[this.idx - 1] != '$')) {
                var cnt = 0
                value.toCharArray().forEach {
                    if ("".contains(it)) { cnt++ }
                }

                val facilityAndCardNumberBits = bits.substring(this.idx, this.idx + cnt)
                // 12 decimal digits: first 6 are the facility, last 6 the card number
                val paddedFacilityAndCarNumBits =
                    Convert.toBin(facilityAndCardNumberBits).toString().padStartNumber()
                // Example: bits decoding to 123000456 pad to "000123000456", giving facility 123
                // and card 456. A decimal result longer than 12 digits is not padded, so the card
                // part gets the remaining digits.
                facility = paddedFacilityAndCarNumBits.substring(0, 6).toLongOrNull() ?: 0L
                cardSerial = paddedFacilityAndCarNumBits.substring(6).toLongOrNull() ?: 0L
                this.value = value.substitute("", facilityAndCardNumberBits)
                isChanged = true
            }
        }

    /**
     * Verifies a checksum field: the sum of the three low bytes of cardSerial, written in cnt bits
     * and trimmed to its last cnt characters, must equal the bits read at the pattern's position,
     * otherwise an Exception is thrown.
     */
    private fun getCheckSumForTouchCom37Bits(
        value: String, bits: String, idx: Int, cardSerial: Long
    ): WiegrandFieldTemp =
        WiegrandFieldTemp().apply {
            this.value = value
            this.idx = idx
            this.idx = value.indexOf("")
            if (this.idx != -1 && (this.idx == 0 || value[this.idx - 1] != '$')) {
                var cnt = 0
                value.toCharArray().forEach {
                    if ("".contains(it)) { cnt++ }
                }

                val checksumBits = bits.substring(this.idx, this.idx + cnt)
                // Index 3 is never set and stays 0. Example: card 0x010203 gives bytes 1, 2 and 3,
                // so the sum is 6.
                val cardBits: IntArray = IntArray(4).apply {
                    this[0] = (cardSerial shr 16 and 0xFF).toInt()
                    this[1] = (cardSerial shr 8 and 0xFF).toInt()
                    this[2] = (cardSerial and 0xFF).toInt()
                }
                val cardNumber3Bytes = cardBits[0] + cardBits[1] + cardBits[2] + cardBits[3]

                require(cardNumber3Bytes >= 0) { "The checksum value invalid" }

                // subStringSer keeps the last cnt characters when Convert.toBinStr returns a
                // longer string, so sums that do not fit are reduced to their low bits.
                val ser = Convert.toBinStr(cardNumber3Bytes.toLong(), cnt).let { checkSumStr ->
                    subStringSer(checkSumStr, checkSumStr?.length ?: 0, cnt)
                }
                checkCheckSum(checksumBits, ser)
                this.value = value.substitute("", ser!!)
                isChanged = true
            }
        }


    /**
     * Per-extractor result: the numbers found, the value with bits substituted, the pattern
     * position, and isChanged telling doDecodeWiegand whether to take them.
     */
    private class WiegrandFieldTemp {
        var facility: Long = 0
        var extend: Long = 0
        var cardSerial: Long = 0
        var value: String = ""
        var idx = 0
        var isChanged = false
    }


    /**
     * Left-pads with '0' to 12 characters; longer strings are returned unchanged.
     */
    private fun String.padStartNumber(): String {
        this.also { numArg ->
            if (numArg.length < 12) { return numArg.padStart(12, '0') }
        }
        return this
    }

    /**
     * Keeps the last num characters when len exceeds num, e.g. "101101" with num 4 gives "1101";
     * otherwise the string is returned unchanged.
     */
    private fun subStringSer(ser: String?, len: Int, num: Int): String? {
        return if (len > num) StringUtils.substring(ser, len - num) else ser
    }

    /**
     * Compares the two strings exactly, so a width difference also counts as a mismatch.
     */
    private fun checkCheckSum(checkSumBits: String, ser: String?) {
        if (checkSumBits != ser) {
            throw Exception("The checksum is not match")
        }
    }

    /**
     * Checks one parity bit while decoding: counts the '1's of the stored line at every 'x'
     * position of the pattern, starting from 0 for 'E' and from 1 otherwise, then compares bit i
     * of the input. Example: even pattern "Exxx" over stored "?101" counts 2, so bit 0 must be
     * '0'.
     */
    private fun doDecodeWiegandWhenEvenOrOddParityPattern(
        map: MutableMap<String?, String?>, key: String?, type: Char, value: String?, bits: String
    ): String {
        // The stored line named by key must already be in the map from an earlier template line,
        // otherwise the !! below throws.
        var parityBit = if (type == 'E') 0 else 1
        var i = -1
        val checkedFormat = map[key]
        // i ends at the last position holding the type character; if there is none it stays -1 and
        // the substring call throws.
        for (j in value!!.indices) {
            if (value[j] == type) {
                i = j
            } else if (value[j] == 'x') {
                if (checkedFormat!![j] == '1') {
                    parityBit += 1
                }
            }
        }
        parityBit = parityBit and 1
        val result = bits.substring(i, i + 1)
        if (result != parityBit.toString()) {
            throw Exception("The parity bits '$type' is not match.")
        }
        // Writes the verified parity bit into the stored line so later lines see a fully resolved
        // value.
        return checkedFormat.replaceAt("" + type, "" + parityBit + "", i)
    }


    /**
     * The only public entry that passes data bits, which the HID data, format-code and start-bit
     * steps require; facility, extension and card are fixed at 0.
     */
    fun genBits(formats: List<String>?, dataBits: String?): String? {
        return genBits(formats, 0L, 0L, 0L, dataBits)
    }

    /**
     * Encode path for doCardBlocks and the other encoders; the data bits are null, so a template
     * using the HID patterns fails on the !! in those steps.
     */
    private fun genBits(formats: List<String>?, facility: Long, cardSerial: Long, extend: Long): String? {
        return genBits(formats, facility, cardSerial, extend, null)
    }

    /**
     * Evaluates template lines in order, storing each result under its key in an insertion-ordered
     * map so later lines can reference it. Example: "a=0101", "b=a+a", "return=b" stores a, builds
     * b from two copies of a, and returns b's value. The result is the value of the last "return"
     * line, or "" when there is none.
     */
    private fun genBits(formats: List<String>?, facility: Long, cardSerial: Long, extend: Long, dataBits: String?): String? {
        try {
            var property: String
            val map: MutableMap<String?, String?> = LinkedHashMap()
            var returnString: String? = ""
            // A null list throws here; the catch below turns it into a plain Exception.
            for (i in formats!!.indices) {
                val format = formats[i]
                var key = format.subToken(0, "=")
                val value = format.subToken(1, "=")
                // The substitutions run in this order on every line, and a line with no "=" gives
                // a null value that fails at the facility step.
                var replaceString: String? = value?.replace(" ", "").genBitsForFacility(facility).genBitsForExtension(extend)
                    .genBitsForCardNumber(cardSerial).genBitsForCasiNumber(facility, cardSerial)
                    .genBitsForTouchcomChecksum(cardSerial).genBitsForHidDataBit(dataBits)
                    .genBitsForHidFormatCode(dataBits).genBitsForHidStartBit(dataBits)
                // Parity lines take their bit from an earlier stored line, so the line they cover
                // must come earlier in the template.
                if (key.equals("") || key.equals("")) {
                    val patternType = key!![0]
                    key = replaceString.subToken(0, "(")
                    val pattern = replaceString.subToken("(", ")")
                    replaceString = replaceString!!.handleWhenEvenOrOddParityPattern(
                        map, key, patternType, pattern)
                }
                // Any '+' makes the line a concatenation of stored values and literals; otherwise
                // the substituted pattern is used as-is.
                if (replaceString!!.indexOf('+') != -1) {
                    property = replaceString.handleConcatenate(map)
                } else {
                    property = replaceString
                }
                // Lines like "A[2]=B[0]" copy a single bit into A's stored value before the line
                // itself is stored under its own key.
                property.checkIfRiEqualMj(key, map)
                // Expression handling runs manchester first, then repeat, then xor, so a line can
                // only reach xor through the prefix it starts with.
                replaceString = property.setValueWithManchester(map)
                if (replaceString.startsWith("repeat(")) {
                    replaceString = replaceString.repeat(map)
                }
                if (replaceString.startsWith("xor(")) {
                    replaceString = replaceString.xor(map)
                }
                // A value equal to an existing key is treated as a copy of that line's stored
                // value.
                if (map[replaceString] != null) {
                    replaceString = replaceString.copy(map)
                }
                // Several "return" lines are allowed; the last one processed supplies the result.
                if (key == "return") {
                    replaceString = replaceString.handleWhenKeyIsReturn(map)
                    returnString = replaceString
                }
                // Storing after every step means a later line with the same key overwrites the
                // earlier value.
                map[key] = replaceString
            }
            return returnString
        } catch (e: Exception) {
            // Rethrows with only the message, so callers get a plain Exception and not the
            // original type or cause.
            throw Exception(e.message)
        }
    }

    /**
     * Runs assign only when both the key and the value end in "]" and contain "[", i.e. both name
     * a single indexed character.
     */
    private fun String.checkIfRiEqualMj(key: String?, map: MutableMap<String?, String?>) {
        if (key?.indexOf('[') != -1 && key?.endsWith("]") == true && this.indexOf('[') != -1 && this.endsWith("]")
        ) {
            assign(map, key, this)
        }
    }

    /**
     * Only values beginning with "manchester(" are expanded; anything else is passed through
     * unchanged, including null.
     */
    private fun String?.setValueWithManchester(map: MutableMap<String?, String?>): String? {
        return if (this.startsWith("manchester(")) {
            this.manchester(map)
        } else {
            this
        }
    }

    /**
     * Replaces a key name by its stored value, converting values that start with '$' through
     * Convert.toBinStr after stripping every '$'.
     */
    private fun String?.copy(map: MutableMap<String?, String?>): String? {
        var copiedValue = map[this]
        if (copiedValue.startsWith("$")) {
            copiedValue = copiedValue?.replace("$", "") ?: ""
            copiedValue = Convert.toBinStr(copiedValue)
        }
        return copiedValue
    }

    /**
     * Encoding counterpart of doDecodeWiegandWhenEvenOrOddParityPattern: computes the parity bit
     * from the stored line's '1's at 'x' positions and writes it at the type character's position,
     * without checking it against any input bits.
     */
    private fun String.handleWhenEvenOrOddParityPattern(
        map: MutableMap<String?, String?>, key: String?, type: Char, value: String? ): String {
        var parityBit = if (type == 'E') 0 else 1
        var i = -1
        val checkedFormat = map[key]
        for (j in value!!.indices) {
            if (value[j] == type) {
                i = j
            } else if (value[j] == 'x') {
                if (checkedFormat!![j] == '1') {
                    parityBit += 1
                }
            }
        }
        parityBit = parityBit and 1
        return checkedFormat.replaceAt("" + type, "" + parityBit + "", i)
    }

    /**
     * Builds the value of a '+' line from its tokens: each token is replaced by its stored value
     * if there is one, then expanded if it is a manchester, repeat or xor expression ending in
     * ")", then converted if it starts with '$', and appended in order.
     */
    private fun String.handleConcatenate(map: MutableMap<String?, String?>): String {
        var str = ""
        val keySeparators: List<String> = this.split(*charArrayOf())
        for (key in keySeparators) {
            var temp: String? = key
            // A stored value may itself be an unexpanded expression, which is why the expression
            // check below runs on the looked-up text.
            if (map[temp] != null) {
                temp = map[temp]
            }
            if (temp.startsWith("manchester(", "repeat(", "xor(") && temp != null && temp.endsWith(")")) {
                temp = temp.setValueWithManchester(map)
                if (temp.startsWith("repeat(")) {
                    temp = temp.repeat(map)
                }
                if (temp.startsWith("xor(")) {
                    temp = temp.xor(map)
                }
            }
            // '$' literals are converted after expression handling, so an expression result is not
            // converted a second time.
            if (temp.startsWith("$")) {
                temp = temp?.replace("$", "") ?: ""
                temp = Convert.toBinStr(temp)
            }
            str += temp
        }
        return str
    }

    /**
     * For the "return" line, a value that names a stored key is replaced by that key's value, with
     * '$' literals converted; any other value is returned unchanged.
     */
    private fun String?.handleWhenKeyIsReturn(map: MutableMap<String?, String?>): String? {
        var value = this
        if (map[this] != null) {
            value = map[this]
            value = if (value.startsWith("$")) {
                Convert.toBinStr(value?.replace("$", "") ?: "")
            } else {
                value
            }
        }
        return value
    }


    /**
     * Replaces the card pattern with cardSerial in binary, unless a '$' one or two characters
     * before it marks a literal. The range check allows 0 to 2^cnt-1; with 16 pattern characters
     * the maximum is 65535, and anything outside throws IllegalArgumentException.
     */
    private fun String.genBitsForCardNumber(cardSerial: Long): String {
        val cardNumberString = this
        val index = cardNumberString.indexOf("")
        if (index != -1) {
            if (index != 0) {
                if (cardNumberString[index - 1] == '$') { return cardNumberString }
                if (index - 2 >= 0 && cardNumberString[index - 2] == '$') { return cardNumberString }
            }
            var cnt = 0
            cardNumberString.toCharArray().forEach {
                if ("".contains(it)) { cnt++ }
            }
            // Math.pow works in double and the result is truncated to Long before subtracting 1.
            val maxCardSerial = Math.pow(2.toDouble(), cnt.toDouble()).toLong() - 1L
            require(cardSerial in 0..maxCardSerial) { "The card serial value must be in range [0..$maxCardSerial]" }
            val cardString = Convert.toBinStr(cardSerial, cnt)
            return cardNumberString.substitute("", cardString)
        }
        return cardNumberString
    }

    /**
     * Same steps as genBitsForCardNumber for the extension value, with its own range message.
     */
    private fun String.genBitsForExtension(extend: Long): String {
        var slotNumberString = this
        val idx = slotNumberString.indexOf("")
        if (idx != -1) {
            if (idx != 0) {
                if (slotNumberString[idx - 1] == '$') { return slotNumberString
                }
                if (idx - 2 >= 0 && slotNumberString[idx - 2] == '$') { return slotNumberString
                }
            }
            var cnt = 0
            slotNumberString.toCharArray().forEach {
                if ("".contains(it)) { cnt++
                }
            }
            val maxSlot = Math.pow(2.toDouble(), cnt.toDouble()).toLong() - 1L
            require(extend in 0..maxSlot) { "The extend value must be in range [0..$maxSlot]" }
            val slotString = Convert.toBinStr(extend, cnt)
            slotNumberString = slotNumberString.substitute("", slotString)
        }
        return slotNumberString
    }

    /**
     * Entry point of the substitution chain; the receiver is a nullable String and is asserted
     * non-null here, so a line without "=" fails at this step.
     */
    private fun String?.genBitsForFacility(facility: Long): String {
        var facilityString = this!!
        val idx = facilityString.indexOf("")
        if (idx != -1) {
            if (idx != 0) {
                if (facilityString[idx - 1] == '$') { return facilityString }
                if (idx - 2 >= 0 && facilityString[idx - 2] == '$') { return facilityString
                }
            }
            var cnt = 0
            facilityString.toCharArray().forEach {
                if ("".contains(it)) { cnt++
                }
            }
            val maxFacility = Math.pow(2.toDouble(), cnt.toDouble()).toLong() - 1L
            require(facility in 0..maxFacility) { "The facility value must be in range [0.. $maxFacility]" }
            facilityString = facilityString.substitute("", Convert.toBinStr(facility, cnt))
        }
        return facilityString
    }

    /**
     * Inserts the caller's data bits wherever the HID data pattern appears, unless it is directly
     * preceded by '$'; null data bits throw when the pattern is present.
     */
    private fun String.genBitsForHidDataBit(dataBits: String?): String {
        var hidDataBits = this
        val patternIndex = hidDataBits.indexOf("")
        if (patternIndex != -1) {
            if (patternIndex != 0 && hidDataBits[patternIndex - 1] == '$') {
                return hidDataBits
            }
            hidDataBits = hidDataBits.replace("", dataBits!!)
        }
        return hidDataBits
    }

    /**
     * Picks the HID format-code value from the data length: twice the data bit count plus 14
     * format-code and 8 sync bits. Example: 37 data bits give 74+22 = 96, a short-format size, so
     * 0; 30 data bits give 82, so 1.
     */
    private fun getFormatCodeValue(dataBits: String?): Int {
        val dataBitsNumber = dataBits!!.length * 2
        val onceBits = dataBitsNumber + HID_FORMAT_CODE_BIT + HID_SYNC_CODE_BIT
        return if (onceBits == HID_SHORT_FORMAT_BIT || onceBits == HID_LONG_FORMAT_BIT
        ) {
            0
        } else {
            1
        }
    }

    /**
     * Replaces the start-bit pattern with padding that depends on the data length; with format
     * code 0 (total exactly 96 or 192) the padding is empty.
     */
    private fun String.genBitsForHidStartBit(dataBits: String?): String {
        val hidStartBitString = this
        val idx = hidStartBitString.indexOf("")
        if (idx != -1) {
            if (idx != 0 && hidStartBitString[idx - 1] == '$') {
                return hidStartBitString
            }
            val dataBitsNumber = dataBits!!.length * 2
            val onceBits = dataBitsNumber + HID_FORMAT_CODE_BIT + HID_SYNC_CODE_BIT
            val formatCodeValue = getFormatCodeValue(dataBits)
            val paddingZero: String = if (formatCodeValue == 0) {
                ""
            } else {
                val remainDiff: Int
                // Example: a total of 82 is below 96, so the gap is 14 and Convert.toBinStr(1, 7)
                // is inserted; a total above 192 throws, and any total between 97 and 191 is
                // padded up to 192.
                if (onceBits < HID_SHORT_FORMAT_BIT) {
                    remainDiff = HID_SHORT_FORMAT_BIT - onceBits
                } else if (onceBits in (HID_SHORT_FORMAT_BIT + 1) until HID_LONG_FORMAT_BIT) {
                    remainDiff = HID_LONG_FORMAT_BIT - onceBits
                } else if (onceBits > HID_LONG_FORMAT_BIT) {
                    throw Exception("ErrorEnum.ERROR_DATA_BIT_LENGTH_IS_INVALID")
                } else {
                    remainDiff = 0
                }
                Convert.toBinStr(1, remainDiff / 2)
            }
            return hidStartBitString.replace("", paddingZero)
        }
        return hidStartBitString
    }

    /**
     * Writes the value from getFormatCodeValue in as many bits as the pattern has characters; a
     * one-character pattern fits both 0 and 1.
     */
    private fun String.genBitsForHidFormatCode(dataBits: String?): String {
        var hidFormatCodeValueString = this
        val idx = hidFormatCodeValueString.indexOf("")
        if (idx != -1) {
            if (idx != 0 && hidFormatCodeValueString[idx - 1] == '$') {
                return hidFormatCodeValueString
            }
            val formatCodeValue = getFormatCodeValue(dataBits)
            var cnt = 0
            hidFormatCodeValueString.toCharArray().forEach {
                if ("".contains(it)) {
                    cnt++
                }
            }
            val maxFormatCode = Math.pow(2.0, cnt.toDouble()).toLong() - 1L
            require(formatCodeValue in 0..maxFormatCode) { "The format code value must be in range [0..$maxFormatCode]" }
            val formatCodeValueString = Convert.toBinStr(formatCodeValue.toLong(), cnt)

            hidFormatCodeValueString =
                hidFormatCodeValueString.substitute("", formatCodeValueString)
        }
        return hidFormatCodeValueString
    }

    /**
     * Replaces the checksum pattern with the sum of the three low bytes of cardSerial, in cnt
     * bits; this mirrors the decode-side check in getCheckSumForTouchCom37Bits.
     */
    private fun String.genBitsForTouchcomChecksum(cardSerial: Long): String {
        var cardNumberString = this
        val idx = cardNumberString.indexOf("")
        if (idx != -1) {
            if (idx != 0 && cardNumberString[idx - 1] == '$') {
                return cardNumberString
            }
            var cnt = 0
            cardNumberString.toCharArray().forEach {
                if ("".contains(it)) {
                    cnt++
                }
            }

            // Only bytes 0 to 2 are set, so bits above 24 in cardSerial do not affect the sum.
            // Example: card 0x010203 gives 1+2+3 = 6.
            val cardBits: IntArray = IntArray(4).apply {
                this[0] = (cardSerial shr 16 and 0xFF).toInt()
                this[1] = (cardSerial shr 8 and 0xFF).toInt()
                this[2] = (cardSerial and 0xFF).toInt()
            }

            val cardNumber3Bytes = cardBits[0] + cardBits[1] + cardBits[2] + cardBits[3]

            require(cardNumber3Bytes >= 0) { "The checksum value invalid" }
            var checkSumStr: String? = Convert.toBinStr(cardNumber3Bytes.toLong(), cnt)

            // Keep only the lowest cnt bits
            checkSumStr =
                if (checkSumStr!!.length > cnt) StringUtils.substring(
                    checkSumStr, (checkSumStr.length - cnt)
                ) else
                    checkSumStr
            cardNumberString =
                cardNumberString.substitute("", checkSumStr!!)
        }
        return cardNumberString
    }

    /**
     * Packs facility and card as decimal digits: each must have at most 6 digits, both are
     * zero-padded to 6 and joined into a 12-digit number, which is written in binary in cnt bits.
     */
    private fun String.genBitsForCasiNumber(facility: Long, cardSerial: Long): String {
        var cardNumberString = this
        val idx = cardNumberString.indexOf("")
        if (idx != -1) {
            if (idx != 0 && cardNumberString[idx - 1] == '$') {
                return cardNumberString
            }
            var cnt = 0
            cardNumberString.toCharArray().forEach {
                if ("".contains(it)) {
                    cnt++
                }
            }
            val maxValue = Math.pow(2.0, cnt.toDouble()).toLong() - 1L

            var facilityStr = facility.toString()
            if (facilityStr.length > 6) {
                throw Exception("facility must be lesser 7 digits")
            } else {
                facilityStr = facilityStr.padStart(6, '0')
            }

            var cardNumberStr = cardSerial.toString()
            if (cardNumberStr.length > 6) {
                throw Exception("card number must be lesser 7 digits")
            } else {
                cardNumberStr = cardNumberStr.padStart(6, '0')
            }
            // Example: facility 123 and card 456 give "000123000456" = 123000456, which needs a
            // pattern of at least 27 characters, since 2^26-1 = 67108863 is smaller.
            val value = facilityStr + cardNumberStr
            val valueLong = value.toLongOrNull() ?: 0L
            // A string that does not parse as Long becomes 0 and passes this check.
            require(valueLong in 0..maxValue) { "The facility or card serial value invalid" }
            val valueStr = Convert.toBinStr(valueLong, cnt)
            cardNumberString = cardNumberString.substitute("", valueStr)
        }
        return cardNumberString
    }

    /**
     * Resolves one operand: a stored value if the key is in the map, otherwise the key text
     * itself. A key that starts with manchester(, repeat( or xor( is rebuilt from data up to its
     * first ")" and evaluated, so nested expressions are evaluated before the outer operation uses
     * them.
     */
    private fun get(map: MutableMap<String?, String?>, key: String?, data: String?): String? {
        var keyStr = key
        var value = map[key] ?: key
        if (key.startsWith(MANCHESTER)) {
            val strTemp = data.subToken(MANCHESTER, ")")
            keyStr = MANCHESTER + strTemp + ")"
            value = keyStr.manchester(map)
        }
        if (key.startsWith(REPEAT)) {
            val strTemp = data.subToken(REPEAT, ")")
            keyStr = REPEAT + strTemp + ")"
            value = keyStr.repeat(map)
        }
        if (key.startsWith(XOR)) {
            val strTemp = data.subToken(XOR, ")")
            keyStr = XOR + strTemp + ")"
            value = keyStr.xor(map)
        }
        return value
    }

    /**
     * Decodes a hex string into Wiegand bytes; a blank string becomes null, decoding failures
     * become ERROR_WIEGAND_FORMAT_INVALID, and a null or empty result becomes ERROR_WIEGAND_EMPTY.
     */
    protected open fun getAndCheckWiegandValid(wiegandHex: String?): ByteArray {
        var wiegand: ByteArray?
        try {
            wiegand = if (wiegandHex != null && wiegandHex.isBlank()) {
                null
            }else{
                HexUtil.decode(wiegandHex ?: "")
            }
        } catch (_: Exception) {
            throw Exception("ErrorEnum.ERROR_WIEGAND_FORMAT_INVALID")
        }
        if (wiegand == null || wiegand.isEmpty()) { throw Exception("ErrorEnum.ERROR_WIEGAND_EMPTY") }
        return wiegand
    }

    /**
     * Requires a non-empty code that is present in iFormatMap, otherwise throws
     * IllegalArgumentException; the other three lookups below follow the same rule for their own
     * maps.
     */
    protected fun getFormat(code: String): String? {
        require(code.isNotEmpty()) { REQUIRED_PARAM_CODE }
        require(iFormatMap.containsKey(code)) { "Not supported the format code: $code" }
        return iFormatMap[code]
    }

    protected fun getWiegandFormat(code: String): String? {
        require(code.isNotEmpty()) { REQUIRED_PARAM_CODE }
        require(iWiegandFormatMap.containsKey(code)) { "Not supported the format code: $code" }
        return iWiegandFormatMap[code]
    }

    protected fun getRawLFFormat(code: String): String? {
        require(code.isNotEmpty()) { REQUIRED_PARAM_CODE }
        require(iRawLFFormatMap.containsKey(code)) { "Not supported the format code: $code" }
        return iRawLFFormatMap[code]
    }

    protected fun getRawLFFormatWithManchesterDecoded(code: String): String? {
        require(code.isNotEmpty()) { REQUIRED_PARAM_CODE }
        require(iRawLFFormatWithManchesterDecodedMap.containsKey(code)) { "Not supported the format code: $code" }
        return iRawLFFormatWithManchesterDecodedMap[code]
    }

    /**
     * Expands "manchester(k)": takes k's stored value, or k itself if not stored, doubles every
     * bit with repeat(..., 1), then XORs the result with the repeating base given by the $55
     * operand.
     */
    private fun String?.manchester(map: MutableMap<String?, String?>): String {
//        manchester(xxxx)
        val key = this.subToken(MANCHESTER, ")")
        return map[key].let {
            "$XOR${"$REPEAT${it ?: key}, 1)".repeat(map)}, $55)".xor(map)
        }
    }

    /**
     * Expands "repeat(k, n)": the operand is resolved through get, then cut into chunks of n
     * characters and each chunk is written twice. Example: "1011" with n=1 gives "11001111"; with
     * n=2 gives "10101111".
     */
    private fun String?.repeat(map: MutableMap<String?, String?>): String? {
//        repeat(xx, xx)
        val expression = this.subToken(REPEAT, ")")
        var key = expression.subToken(0, ",")
        if (key.startsWith(MANCHESTER, REPEAT, XOR)) {
            key = key!!.substring(0, key.indexOf("(") + 1) + expression.subToken(
                "(",
                ")"
            ) + ")"
        }
        var value = get(map, key, expression)
        // The count is the text after "k,"; a missing or non-positive count leaves the operand
        // unchanged, and non-numeric text throws NumberFormatException.
        val base = expression.subToken(1, "$key,")?.trim()?.toInt()
        if (base != null && base > 0) {
            var strTemp = ""
            // The operand length must be a multiple of n, otherwise the last substring call
            // throws.
            while (value != null && value.isNotEmpty()) {
                val chunk = value.substring(0, base)
                value = value.substring(base)
                strTemp = strTemp + chunk + chunk
            }
            value = strTemp
        }
        return value
    }

    /**
     * Null clears the list; otherwise the template is split into lines, each trimmed of spaces and
     * control characters, replacing any earlier lines.
     */
    fun setFormat(format: String?) {
        if (format == null) {
            iFormats = null
            return
        }
        iFormats = ArrayList(8)
        val tokens: List<String> = format.split(*charArrayOf())
        for (pos in tokens.indices) {
            val token = tokens[pos]
            iFormats!!.add(token.trim { it <= ' ' }
            )
        }
    }

    /**
     * Same parsing as setFormat for the Wiegand list, which both encoding and decoding read.
     */
    fun setWiegandFormat(wiegandFormat: String?) {
        if (wiegandFormat == null) {
            iWiegandFormats = null
            return
        }
        iWiegandFormats = ArrayList(8)
        val tokens: List<String> = wiegandFormat.split(*charArrayOf())
        for (pos in tokens.indices) {
            val token = tokens[pos]
            iWiegandFormats!!.add(token.trim { it <= ' ' }
            )
        }
    }

    /**
     * Same parsing as setFormat for the raw LF list.
     */
    fun setRawLFFormat(rawLfFormat: String?) {
        if (rawLfFormat == null) {
            iRawLFFormats = null
            return
        }
        iRawLFFormats = ArrayList(8)
        val tokens: List<String> = rawLfFormat.split(*charArrayOf())
        for (pos in tokens.indices) {
            val token = tokens[pos]
            iRawLFFormats!!.add(token.trim { it <= ' ' }
            )
        }
    }

    /**
     * Unlike the other setters, an empty string yields an empty list without splitting, which
     * doRawLFDataWithManchesterDecoded reports as null.
     */
    fun setRawLFFormatWithManchesterDecoded(rawLfFormatWithManchesterDecoded: String?) {
        if (rawLfFormatWithManchesterDecoded == null) {
            iRawLFWithManchesterDecodedFormats = null
            return
        }
        iRawLFWithManchesterDecodedFormats = ArrayList(8)
        if (!rawLfFormatWithManchesterDecoded.isEmpty()) {
            val tokens: List<String> = rawLfFormatWithManchesterDecoded.split(*charArrayOf()
            )
            for (pos in tokens.indices) {
                val token = tokens[pos]
                iRawLFWithManchesterDecodedFormats!!.add(
                    token.trim { it <= ' ' })
            }
        }
    }

    /**
     * Writes each byte as 8 binary characters in array order, so bits.length is always 8 times the
     * byte count.
     */
    protected open fun toBits(bytes: ByteArray): String {
        var bits = ""
        for (i in bytes.indices) {
            bits += bytes[i].toInt().toBinaryString(8)
        }
        return bits
    }

    /**
     * Pads the bit string to a whole number of bytes, with zeros at the end for LEFT and at the
     * start otherwise. Example: "101" becomes "10100000" for LEFT and "00000101" for RIGHT; an
     * empty string yields an empty array and null throws.
     */
    protected open fun toBytes(bits: String?, alignData: AlignData): ByteArray {
        val size = (bits!!.length + 7) / 8
        var padded = if (alignData == AlignData.LEFT) {
            bits.padEnd(size * 8, '0')
        } else {
            bits.padStart(size * 8, '0')
        }
        val bytes = ByteArray(size)
        var index = 0
        while (padded.isNotEmpty()) {
            var length = padded.length
            if (length > 8) {
                length = 8
            }
            // Each 8-character chunk is parsed by Convert.toBin and narrowed to a byte, so
            // "11111111" becomes -1 as a signed byte.
            bytes[index++] = Convert.toBin(padded.substring(0, length)).toInt().toByte()
            padded = padded.substring(length)
        }
        return bytes
    }

    /**
     * Expands "xor(k, $hex)": the operand is resolved through get, the base is converted with
     * Convert.toHex and Convert.toBinStr, doubled until at least as long as the operand, then
     * compared position by position, giving "0" where they match and "1" where they differ.
     */
    private fun String?.xor(map: MutableMap<String?, String?>): String {
//        xor(xx, xx)
        val expression = this.subToken(XOR, ")")
        var key = expression.subToken(0, ",")
        if (key.startsWith(MANCHESTER, REPEAT, XOR)) {
            key = key!!.substring(0, key.indexOf("(") + 1) + expression.subToken(
                "(",
                ")"
            ) + ")"
        }
        val keyValue = get(map, key, expression)
        // The base is the text after "k,", trimmed; a missing base throws on the !!.
        val base = expression.subToken(1, "$key,")!!.trim().toString()
        val baseNumber = (if (base.startsWith("$")) base.substring(1) else base)
        // The width is computed from the base text including its '$'. Example: "$55" has 3
        // characters, so 3/2*8 = 8 bits.
        var baseValue = Convert.toBinStr(Convert.toHex(baseNumber), base.length / 2 * 8)
        while (baseValue.length < keyValue!!.length) {
            baseValue += baseValue
        }

        var result = ""
        // Only the operand's length is used, so any extra base bits from doubling are ignored.
        for (i in keyValue.indices) {
            result += if (keyValue[i] == baseValue[i]) {
                "0"
            } else {
                "1"
            }
        }
        return result
    }

    /**
     * Pattern markers, the HID bit-size constants used by getFormatCodeValue and
     * genBitsForHidStartBit, and the expression prefixes matched by get, repeat, xor and
     * manchester.
     */
    companion object {
        private const val CARD_NUMBER_PATTERN = ""
        private const val FACILITY_PATTERN = ""
        private const val EXTENSION_PATTERN = ""
        private const val TOUCHCOM_CHECKSUM_PATTERN = ""
        private const val ODD_PARITY_PATTERN = ""
        private const val EVEN_PARITY_PATTERN = ""
        /**
         * HID_SYNC_CODE_BIT and HID_FORMAT_CODE_BIT are added to twice the data length, and the
         * total is compared with HID_SHORT_FORMAT_BIT and HID_LONG_FORMAT_BIT.
         */
        private const val HID_SYNC_CODE_BIT = 8
        private const val HID_SHORT_FORMAT_BIT = 96
        private const val HID_LONG_FORMAT_BIT = 192
        private const val CASI_NUMBER_PATTERN = ""
        private const val HID_START_BIT_PATTERN           = ""
        private const val HID_FORMAT_CODE_PATTERN         = ""
        private const val HID_DATA_BIT_PATTERN            = ""
        private const val HID_FORMAT_CODE_BIT = 14
        private const val REQUIRED_PARAM_CODE = "Required parameter 'code'"
        private const val MANCHESTER = "manchester("
        private const val REPEAT = "repeat("
        private const val XOR = "xor("
    }
}
