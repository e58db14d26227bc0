/*
 * Pairs a data object's bytes with a three-byte OID, an access-rule mask and a contactless-access
 * flag. The constructor copies the OID out of a caller buffer. After that, compareOID matches
 * lookups against it and setKMOID can replace its last byte. validateObjAcc combines the flag, the
 * mask and the cardholder PIN state to decide access. Checking and updating the contents throw
 * NotImplementedError.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PIVObjectData {
    companion object {
        private const val OID_SIZE: Short = 3
    }

    private var m_abData: ByteArray?
    private var m_abOID: ByteArray = ByteArray(OID_SIZE.toInt())

    private var m_bAccessRule: Byte = 0

    private var m_BCL_Access: Boolean = false
    private var m_sValidDataLen: Short = 0
    /**
     * For null data the valid length stays 0; otherwise it starts as the array size. abShortOID
     * must hold OID_SIZE bytes from sOIDOffset.
     */
    constructor(abData: ByteArray?, abShortOID: ByteArray, sOIDOffset: Short, bAccRule: Byte, m_BCL_Access: Boolean) {
        this.m_BCL_Access = m_BCL_Access
        this.m_abData = abData
        m_bAccessRule = bAccRule
        if (abData != null) {
            m_sValidDataLen = abData.size.toShort()
        }
        Util.arrayCopyNonAtomic(
            abShortOID,
            sOIDOffset,
            m_abOID, 0, OID_SIZE
        )
    }
    /**
     * Passing an empty array instead of null still makes getObjSize return 0.
     */
    constructor(abShortOID: ByteArray, sOIDOffset: Short, bAccRule: Byte, m_BCL_Access: Boolean):
            this(ByteArray(0), abShortOID, sOIDOffset, bAccRule, m_BCL_Access)

    /**
     * Only the third OID byte changes, e.g. OID 5F C1 05 with bData 0A becomes 5F C1 0A.
     */
    fun setKMOID(bData: Byte) {
        m_abOID[OID_SIZE - 1] = bData

    }

    fun checkObjLen(sTotalDataLength: Short) {
        throw NotImplementedError("PIVObjectData: not implement checkObjLen")
    }

    fun updateObject(sDataOffset: Short, abBuf: ByteArray?, sBufOffset: Short, sLength: Short) {
        throw NotImplementedError("PIVObjectData: not implement updateObject")
    }

    /**
     * Stops at the first mismatching byte, and abShortOID needs three bytes from sOffset.
     */
    fun compareOID(abShortOID: ByteArray, sOffset: Short): Boolean {
        var index = sOffset
        for (i in 0 until OID_SIZE) {
            if (!(m_abOID[i] == abShortOID[index.toInt()])) {
                return false
            }
            index++
        }
        return true
    }

    fun validateObjAcc(keyManager: KeyManager, bMask: Byte, bPINUsagePolicy: Byte): Boolean {
        if (PIVUtil.libIsContactless() && !m_BCL_Access) {
            return false
        }
        // Mask 0x0F grants access outright, and so does a mask with no bit shared with the rule,
        // e.g. mask 0x02 and rule 0x01 give 0.
        if (bMask == 0x0F.toByte() || (bMask.toInt() and m_bAccessRule.toInt()).toByte() == 0.toByte()) {
            return true
        }
        // When mask and rule overlap, the cardholder PIN's validated state decides.
        return if (keyManager.getPin(PIV.KEY_CH_PIN).isValidated()) {
            true
        } else {
            false
        }
    }

    fun getObjSize(): Short {
        return if(m_abData == null) {
            0;
        } else {
            m_abData!!.size.toShort()
        };
    }

    fun getValidDataLen(): Short {
        return m_sValidDataLen
    }

    fun getObject(): ByteArray? {
        return m_abData
    }
}
