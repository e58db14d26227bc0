package com.beldeto.swdk.auth.v2.service.helper.pacs.converter

import com.beldeto.swdk.auth.v2.entities.utils.HexUtil
import com.beldeto.swdk.auth.v2.service.helper.pacs.format.AlignData
import com.beldeto.swdk.auth.v2.service.helper.pacs.format.PacsFormatType
import com.beldeto.swdk.auth.v2.service.helper.pacs.parameter.PacsParameter
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.Convert
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.WiegandData
import com.beldeto.swdk.auth.v2.service.helper.pacs.utils.WiegandField
import com.beldeto.swdk.utils.extensions.IntExt.Companion.toBinaryString

/**
 * The [PacsConverter] class is responsible for all the get functions
 * to obtain the PACs.
 */
open class PacsConverter {

    companion object {
        private const val TO_DO_NOT_IMPLEMENTED_YET = "Not Implemented Yet"

        private val TRANSPOSE_HID = arrayOf(
            0x55, 0x56, 0x59, 0x5A,
            0x65, 0x66, 0x69, 0x6A,
            0x95, 0x96, 0x99, 0x9A,
            0xA5, 0xA6, 0xA9, 0xAA,
        )
    }

    /**
     * Return the correct implementation for each supported format, or null.
     */
    private fun getConverter(format: PacsFormatType): PacsConverter? {
        // Several format types map to the same converter class and differ only by the argument
        // passed, so a new format type must be added here before create() will accept it.
        return when (format) {
            // N_HID26 and N_HID26_H10301 share one converter with no distinguishing argument, so
            // both produce identical output.
            PacsFormatType.N_HID26 -> HID26Converter()
            PacsFormatType.N_HID26_H10301 -> HID26Converter()
            PacsFormatType.N_HID32 -> HID32Converter("HID32_COMPATIBLE")
            PacsFormatType.N_HID32_H10348 -> HID32Converter("H10348")
            PacsFormatType.N_HID32_K11101 -> HID32Converter("K11101")
            PacsFormatType.N_HID33 -> HID33Converter("HID33_COMPATIBLE")
            PacsFormatType.N_HID33_D10202 -> HID33Converter("D10202")
            PacsFormatType.N_HID34 -> HID34Converter("HID34_COMPATIBLE")
            PacsFormatType.N_HID34_C10001 -> HID34Converter("C10001")
            PacsFormatType.N_HID34_H10306 -> HID34Converter("H10306")
            PacsFormatType.N_HID34_N10002 -> HID34Converter("N10002")
            // Plain HID35 and C1000 both pass false; only the Expanded variant passes true.
            PacsFormatType.N_HID35 -> HID35Converter(false)
            PacsFormatType.N_HID35_C1000 -> HID35Converter(false)
            PacsFormatType.N_HID35_C1000_Expanded -> HID35Converter(true)
            PacsFormatType.N_HID36_A17601 -> HID36Converter("A17601")
            PacsFormatType.N_HID36_C10202 -> HID36Converter("C10202")
            PacsFormatType.N_HID36_H11601 -> HID36Converter("H11601")
            PacsFormatType.N_HID36_H11601_Expanded -> HID36Converter("H11601_Expanded")
            PacsFormatType.N_HID37 -> HID37Converter("HID37_COMPATIBLE")
            PacsFormatType.N_HID37_H10302 -> HID37Converter("H10302")
            PacsFormatType.N_HID37_H10304 -> HID37Converter("H10304")
            PacsFormatType.N_HID37_H1030X -> HID37Converter("H1030X")
            PacsFormatType.N_HID37_P10004 -> HID37Converter("P10004")
            PacsFormatType.N_HID37_S10701 -> HID37Converter("S10701")
            PacsFormatType.N_HID48_1000 -> HID48Converter()
            PacsFormatType.N_CASI_C10106 -> CASI40Converter()
            PacsFormatType.N_CASI40_NO_FACILITY -> CASI40NoFacilityConverter()
            else -> null
        }
    }

    /**
     * Return the correct converter following [format].
     */
    open fun create(format: PacsFormatType): PacsConverter {
        // Any format type without a branch above is rejected with IllegalArgumentException rather
        // than returning a converter that would throw later.
        return getConverter(format) ?: throw IllegalArgumentException("Unsupported PACS Format: $format")
    }

    /**
     * Return the correct implementation of the specific format passed.
     */
    open fun create(
        format: String?,
        wiegandFormat: String?,
        rawLfFormat: String?,
        rawLfDataWithManchesterDecoded: String?,
    ): PacsConverter {
        // Every argument may be null; this overload never returns null and does no validation,
        // leaving that to CustomFormatConverter.
        return CustomFormatConverter(format, wiegandFormat, rawLfFormat, rawLfDataWithManchesterDecoded)
    }

    /**
     * Return the correct implementation of the specific custom format passed.
     */
    open fun createCardBlobConverter(
        cardBlobFormat: String?,
    ): PacsConverter {
        // Each single-format factory fills one slot and passes null for the other three.
        return CustomFormatConverter(cardBlobFormat, null, null, null)
    }

    /**
     * Return the correct implementation of the specific custom Wiegand format passed.
     */
    open fun createWiegandConverter(
        wiegandFormat: String?,
    ): PacsConverter {
        return CustomFormatConverter(null, wiegandFormat, null, null)
    }

    /**
     * Return the correct implementation from the raw lf format passed.
     */
    open fun createRawLFConverter(
        rawLFFormat: String?,
    ): PacsConverter {
        return CustomFormatConverter(null, null, rawLFFormat, null)
    }

    /**
     * Return the correct implementation from the raw lf with manchester data format passed.
     */
    open fun createRawLFWithManchesterDecodedConverter(
        format: String?,
    ): PacsConverter {
        return CustomFormatConverter(null, null, null, format)
    }

    /**
     * Return the card blob in hex.
     */
    private fun cardBlocksHex(
        facility: Long,
        cardSerial: Long,
        extend: Long,
    ) = doCardBlocks(facility, cardSerial, extend)
        ?.let { HexUtil.encode(it) }
        ?.uppercase()
        ?.filterNot { it.isWhitespace() }

    /**
     * Card Block.
     */
    open fun cardBlocksHex(
        input: PacsParameter,
    ) = cardBlocksHex(
        input.facility,
        input.cardSerial,
        input.extend,
    )

    /**
     * Return the Wiegand in hexadecimal value.
     */
    private fun cardWiegand(
        facility: Long,
        cardSerial: Long,
        extend: Long,
    ): WiegandData {
        // Wiegand output is always right-aligned here, and the same alignment is recorded in the
        // result so readers of the data know how the bits sit.
        val alignData = AlignData.RIGHT
        val data =
            doCardWiegand(facility, cardSerial, extend, alignData)
                ?.let { HexUtil.encode(it) }
                ?.uppercase()
                ?.filterNot { it.isWhitespace() }
        // The builder runs even when doCardWiegand returns null, so the returned WiegandData may
        // carry null data.
        return WiegandData.Builder()
            .setData(data)
            .setAlignData(alignData)
            .build()
    }

    /**
     * Return the [WiegandData].
     */
    open fun cardWiegand(input: PacsParameter) = cardWiegand(
        input.facility,
        input.cardSerial,
        input.extend,
    )

    /**
     * Return the raw LF data as hex.
     */
    private fun rawLFData(
        facility: Long,
        cardSerial: Long,
        extend: Long,
    ) = doRawLFData(facility, cardSerial, extend)
        ?.let { Convert.toHexStr(it) }
        ?.uppercase()
        ?.filterNot { it.isWhitespace() }

    /**
     * Return the raw LF data.
     */
    open fun rawLFData(
        input: PacsParameter,
    ) = rawLFData(
        input.facility,
        input.cardSerial,
        input.extend,
    )

    /**
     * Return the raw LF data with manchester as hex.
     */
    private fun rawLFDataWithManchesterDecoded(
        facility: Long,
        cardSerial: Long,
        extend: Long,
    ) = doRawLFDataWithManchesterDecoded(facility, cardSerial, extend)
        ?.let { Convert.toHexStr(it) }
        ?.uppercase()
        ?.filterNot { it.isWhitespace() }

    /**
     * Return the raw LF data with manchester decoded.
     */
    open fun rawLFDataWithManchesterDecoded(
        input: PacsParameter,
    ) = rawLFDataWithManchesterDecoded(
        input.facility,
        input.cardSerial,
        input.extend,
    )

    /**
     * A null input becomes an empty string before hex parsing, so the subclass receives whatever
     * Convert.toHexBytes yields for empty text instead of a null.
     */
    fun decodeWiegand(wiegand: String?): WiegandField =
        doDecodeWiegand(Convert.toHexBytes(wiegand.orEmpty()))

    /**
     * Builds the card blocks; implemented by each format.
     */
    protected open fun doCardBlocks(
        facility: Long,
        cardSerial: Long,
        extend: Long,
    ): ByteArray? {
        // The base class supports no format; each of these do-methods throws until a subclass
        // overrides it, so calling the public wrappers on a plain PacsConverter fails.
        throw UnsupportedOperationException(TO_DO_NOT_IMPLEMENTED_YET)
    }

    /**
     * Builds the Wiegand bytes; implemented by each format.
     */
    protected open fun doCardWiegand(
        facility: Long,
        cardSerial: Long,
        extend: Long,
        alignData: AlignData,
    ): ByteArray? {
        throw UnsupportedOperationException(TO_DO_NOT_IMPLEMENTED_YET)
    }

    /**
     * Builds the raw LF data; implemented by each format.
     */
    protected open fun doRawLFData(
        facility: Long,
        cardSerial: Long,
        extend: Long,
    ): ByteArray? {
        throw UnsupportedOperationException(TO_DO_NOT_IMPLEMENTED_YET)
    }

    /**
     * Builds the raw LF data with manchester decoded; implemented by each format.
     */
    protected open fun doRawLFDataWithManchesterDecoded(
        facility: Long,
        cardSerial: Long,
        extend: Long,
    ): ByteArray? {
        throw UnsupportedOperationException(TO_DO_NOT_IMPLEMENTED_YET)
    }

    protected open fun doDecodeWiegand(wiegand: ByteArray): WiegandField {
        throw UnsupportedOperationException("Not implemented, yet")
    }

    /**
     * Return the 8-bit binary strings of [data], last element first.
     */
    protected fun bitsStringReverse(data: IntArray) =
        data.reversedArray().fold("") { acc, b -> acc + b.toBinaryString(8) }

    /**
     * Shift every byte left by one bit, carrying the top bit into the next byte.
     */
    protected fun shiftBitByByte(data: IntArray) =
        data.fold(Pair(intArrayOf(), 0)) { pair, byte ->
            val (acc, next) = pair
            // Element i's top bit becomes the low bit of element i+1, and the top bit of the last
            // element is dropped. Example: [0x81, 0x01] gives [0x02, 0x03], because 0x81 loses bit
            // 7 and shifts to 0x02 with carry 1, then 0x01 shifts to 0x02 and takes the carry to
            // become 0x03.
            when {
                // Masking with 0xFF keeps each result in byte range after the left shift; the else
                // branch clears bit 7 first, which yields the same low 8 bits.
                next == 1 ->
                    Pair(
                        acc + byte.shl(1).inc().and(0xFF),
                        if (byte.and(0x80) == 0x80) 1 else 0,
                    )

                else ->
                    Pair(
                        acc + byte.and(0x7F).shl(1).and(0xFF),
                        if (byte.and(0x80) == 0x80) 1 else 0,
                    )
            }
        }.first

    /**
     * Return a [String] transforming an IntArray, in reverse order, into hexadecimal value.
     */
    protected fun toHexReverse(data: IntArray) =
        Convert.toHexStr(data.map { it.toByte() }.reversed().toByteArray()).uppercase().filterNot { it.isWhitespace() }

    /**
     * Return the hexadecimal value of the transpose operation.
     */
    protected fun transposeHIDByte(value: Int) =
        if (value > 15) 0 else TRANSPOSE_HID[value]
}
