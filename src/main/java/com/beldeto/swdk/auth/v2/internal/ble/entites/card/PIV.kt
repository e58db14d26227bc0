/*
 * Byte and status-word constants for tags, instructions, access rights, chaining and
 * key-management archive limits, shared by the card classes.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

/**
 * Constants for PIV operations
 */
internal class PIV {
    companion object {
        //TAGs
        const val TAG_DATA: Byte = 0x53
        /**
         * Tag that wraps the object ID in selectObj; TAG_DATA wraps object contents on read and
         * write.
         */
        const val TAG_OBJECT_ID = 0x5C.toByte()
        const val TAG_ASY_PUB_EXP = 0x82.toByte()
        /**
         * Has the same value as TAG_ASY_MODULUS.
         */
        const val TAG_ASY_PAR = 0x81.toByte()
        const val TAG_ASY_KEYALGO = 0x80.toByte()
        const val TAG_ASY_MODULUS = 0x81.toByte()
        /**
         * A two-byte tag, unlike the others here.
         */
        const val TAG_ASY_RESPONSE = 0x7F49.toShort()
        const val TAG_ASY_MAIN = 0xAC.toByte()
        const val OID_TLV_LEN = 5.toShort()
        const val OID_TLV_LEN2 = 3.toShort()


        // ======== Security Status Error codes  ===========
        const val SW_VERFICATION_FAIL: Short = 0x63C0
        const val VALID: Byte = 121.toByte()
        // States
        const val INVALID: Byte = 0xFF.toByte()
        const val MAX_RETRY_ATTEMPTS = 0x0A.toByte()

        // ================= Instruction bytes ===========
        const val INS_GEN_AUTH = 0x87.toByte()
        const val INS_VERIFY: Byte = 0x20
        const val INS_CHG_REFDATA: Byte = 0x24
        const val INS_RESET_CNTR: Byte = 0x2C
        const val INS_GTE_ASYKEY: Byte = 0x47
        const val INS_GET_VERSION: Byte = 0x76.toByte()
        const val INS_PUT_DATA = 0xDB.toByte()
        const val INS_GET_DATA = 0xCB.toByte()
        const val INS_GET_FULL_VERSION: Byte = 0x77.toByte()
        const val INS_INIT_UPDATE: Byte = 0x50.toByte()
        const val INS_GET_RESP = 0xC0.toByte()
        const val PIN_LENGTH: Byte = 0x08.toByte()
        const val VERSION_MAJOR: Byte = 0x03.toByte()
        const val VERSION_MINOR: Byte = 0x00.toByte()
        // ======================= CLAs : Constants identifying PIV client ============================

        const val CLA_PRIVATE = 0x80.toByte()
        /**
         * ObjectDataManager compares the whole first command byte to this value to detect
         * chaining.
         */
        const val CLA_CHAINING = 0x10.toByte()
        //SW Conditions


        const val SW_KEY_REF_NT_FOUND: Short = 0x6A88


        // ACCESS PERMISSIONS

        const val ACC_ALWAYS = 0.toByte()
        /**
         * Read rights sit in the high nibble and write rights in the low nibble, matching MSK_READ
         * and MSK_WRITE; 0x11 sets both.
         */
        const val ACC_READ_PIN = 0x10.toByte()
        const val ACC_WRI_PIN = 0x01.toByte()
        const val ACC_RDWRI_PIN = 0x11.toByte()
        /**
         * Passing MSK_READ as the operation to selectObj triggers the read access check.
         */
        const val MSK_READ = 0xF0.toByte()
        const val MSK_WRITE = 0xF.toByte()
        /**
         * Returned by putCurrentObjectNext when the last chunk of an object still carries the
         * chaining byte.
         */
        const val SW_LAST_CHAINCMD_EXP = 0x6883.toShort()
        // ============== INCOMING OUTGOING - Constants identifying APDU Direction===========
        const val INCOMING: Byte = 0x01
        /**
         * Values stored in ObjectDataManager.m_bDirection, where 0 means idle.
         */
        const val OUTGOING: Byte = 0x02

        /**
         * Last OID byte of the first archived key-management certificate; archive slot i uses 0x0D
         * + i.
         */
        const val KM_CERT_ARCHIVE_START = 0x0D.toByte()

        /**
         * archiveKMCert lets its slot position reach 20 before wrapping, while archive OID
         * positions wrap at 20, giving 0 to 19.
         */
        const val MAX_KM_KEY_ARCHIVE: Byte = 20
        const val MAX_KM_CERT_ARCHIVE: Byte = 20



        //=============Certificates Pair =============
        const val KEY_CARD_AUTH: Byte = 0x9E.toByte()
        const val KEY_A_MNGEMENT: Byte = 0x9D.toByte()
        const val KEY_A_DIG_SIG: Byte = 0x9C.toByte()
        const val KEY_A_ADMIN: Byte = 0x9B.toByte()
        const val KEY_AUTH: Byte = 0x9A.toByte()
        const val KEY_CH_PUK: Byte = 0x81.toByte()
        const val KEY_CH_PIN: Byte = 0x80.toByte()
        const val KEY_CH_CCC: Byte = 0x00.toByte()


        //================ Algorithm IDs =================
        const val ALG_DES_2_KEY_ECB: Byte = 0x01.toByte()
        const val ALG_DES_2_KEY_CBC: Byte = 0x02.toByte()
        const val ALG_DES_3_KEY_ECB: Byte = 0x03.toByte()
        const val ALG_DES_3_KEY_CBC: Byte = 0x04.toByte()
    }
}
