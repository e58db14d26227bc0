/*
 * Turns card format names into PacsFormatType values through a lookup table that each instance
 * fills once. The constructor fills a private map with fixed name-to-type pairs. getType is the
 * only way to read it. Nothing changes the map after init, so every instance answers the same way.
 * Lookups are exact and case-sensitive, so a name must match a key character for character, spaces
 * included.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.utils

import com.beldeto.swdk.auth.v2.service.helper.pacs.format.PacsFormatType

class PacsFormatTypeMapping {

    /**
     * Keys are the exact format names, and each key maps to one type. Assigning a key a second
     * time would overwrite the earlier entry.
     */
    private val mTypeMapping: MutableMap<String, PacsFormatType> = mutableMapOf()

    /**
     * Runs during construction, so the table is complete before any getType call can reach it.
     */
    init {
        /* Format name mapping */
        mTypeMapping["Farpointe 26-bit compatible"] = PacsFormatType.N_FARPOINTE26
        mTypeMapping["HID Prox 26-bit compatible"] = PacsFormatType.N_HID26
        mTypeMapping["HID Prox 26-bit H10301"] = PacsFormatType.N_HID26_H10301
        mTypeMapping["HID Prox 32-bit compatible"] = PacsFormatType.N_HID32
        mTypeMapping["HID Prox 32-bit H10348"] = PacsFormatType.N_HID32_H10348
        mTypeMapping["HID Prox 32-bit K11101"] = PacsFormatType.N_HID32_K11101
        mTypeMapping["HID Prox 33-bit compatible"] = PacsFormatType.N_HID33
        mTypeMapping["HID Prox 33-bit D10202"] = PacsFormatType.N_HID33_D10202
        mTypeMapping["HID Prox 34-bit compatible"] = PacsFormatType.N_HID34
        mTypeMapping["HID Prox 34-bit H10306"] = PacsFormatType.N_HID34_H10306
        mTypeMapping["HID Prox 34-bit N10002"] = PacsFormatType.N_HID34_N10002
        mTypeMapping["HID Prox 34-bit C10001"] = PacsFormatType.N_HID34_C10001
        mTypeMapping["HID Prox 35-bit compatible"] = PacsFormatType.N_HID35
        mTypeMapping["HID Prox 35-bit C1000"] = PacsFormatType.N_HID35_C1000
        mTypeMapping["HID Prox 35-bit C1000 Expanded"] = PacsFormatType.N_HID35_C1000_Expanded
        mTypeMapping["HID Prox 36-bit A17601"] = PacsFormatType.N_HID36_A17601
        mTypeMapping["HID Prox 36-bit C10202"] = PacsFormatType.N_HID36_C10202
        mTypeMapping["HID Prox 36-bit H11601"] = PacsFormatType.N_HID36_H11601
        mTypeMapping["HID Prox 36-bit H11601 Expanded"] = PacsFormatType.N_HID36_H11601_Expanded
        mTypeMapping["HID Prox 37-bit compatible"] = PacsFormatType.N_HID37
        mTypeMapping["HID Prox 37-bit H10302"] = PacsFormatType.N_HID37_H10302
        mTypeMapping["HID Prox 37-bit H10304"] = PacsFormatType.N_HID37_H10304
        mTypeMapping["HID Prox 37-bit H1030X"] = PacsFormatType.N_HID37_H1030X
        mTypeMapping["HID Prox 37-bit P10004"] = PacsFormatType.N_HID37_P10004
        mTypeMapping["HID Prox 37-bit S10701"] = PacsFormatType.N_HID37_S10701
        mTypeMapping["HID Prox 40-bit compatible"] = PacsFormatType.N_HID40
        // Unlike most HID entries, this key does not follow the "HID Prox NN-bit" pattern. A
        // caller must pass this exact name to get N_HID48_1000.
        mTypeMapping["HID Corporate 1000-48"] = PacsFormatType.N_HID48_1000
        mTypeMapping["Honeywell 32-bit Quadrakey"] = PacsFormatType.N_HONEYWELL_Quadrakey
        mTypeMapping["Honeywell 32-bit compatible"] = PacsFormatType.N_HONEYWELL
        mTypeMapping["Indala 26-bit 40134"] = PacsFormatType.N_INDALA26_40134
        mTypeMapping["Indala 26-bit compatible"] = PacsFormatType.N_INDALA26
        mTypeMapping["AMAG 37-bit S10401"] = PacsFormatType.N_AMAG_S10401
        mTypeMapping["AWID 26-bit"] = PacsFormatType.N_AWID26
        mTypeMapping["AWID 37-bit P10004"] = PacsFormatType.N_AWID37_P10004
        mTypeMapping["CASI ProxLite C10106"] = PacsFormatType.N_CASI_C10106
        mTypeMapping["CASI 40-bit No Facility"] = PacsFormatType.N_CASI40_NO_FACILITY
        mTypeMapping["LF Custom"] = PacsFormatType.N_LF_Custom
    }

    // Return the PacsFormatType, UNKNOWN for a null or unmapped name
    fun getType(typeStr: String?): PacsFormatType {
        // A null name skips the lookup and falls through to the UNKNOWN return below.
        typeStr?.let {
            // An unmapped name also gives UNKNOWN. For example, "hid prox 26-bit compatible" in
            // lower case misses the key "HID Prox 26-bit compatible" and returns UNKNOWN, not
            // N_HID26.
            return mTypeMapping[it] ?: PacsFormatType.UNKNOWN
        }
        return PacsFormatType.UNKNOWN
    }
}
