/*
 * Keeps the table of PIV data objects and runs selection, reading and chained writing on them. The
 * init block fills all 32 slots. selectObj finds a slot by the OID in the command's 5C tag and
 * records its index in m_sCurrentSelectedObject. getCurrentObject then sends that object wrapped
 * in a 53 tag and hands any remainder to OutputHandler, while putCurrentObject and
 * putCurrentObjectNext store incoming chunks at m_sCurrentObjOffset. Selection, offset, remaining
 * length and direction are shared state that deselectCurrentObject resets, so reads and writes act
 * on whatever selectObj last chose.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

import com.beldeto.swdk.auth.v2.entities.exception.ISOException

/**
 * Built from a PIVData whose card capability, CHUID and certificates seed some slots; the
 * remaining objects are created from their OID alone.
 */
internal class ObjectDataManager(data: PIVData) {

    companion object {
        /**
         * These are slot indexes, not OID bytes: 9 holds the discovery object, 10 the key history
         * object and 11 the current key-management certificate, and archived certificates take
         * slots 12 to 31.
         */
        private const val DISCOVERY_OBJECT_OFFSET = 0x09.toByte()
        private const val KEY_HISTORY_OBJECT_OFFSET = 0x0A.toByte()
        private const val OID_KM_ARCHIVE_CERT_OFFSET = 0x0B.toByte()

        /**
         * Three-byte identifiers matched against the 5C value of a select; every one except the
         * discovery object shares the 5F C1 prefix.
         */
        private val OID_CCC = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x07.toByte())
        private val OID_CHUID = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x02.toByte())
        private val OID_AUTH_CERT = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x05.toByte())
        private val OID_FINGER = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x03.toByte())
        private val OID_SECUROBJ = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x06.toByte())
        private val OID_PRINT_INFO = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x09.toByte())
        private val OID_FACIAL_IMG = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x08.toByte())
        private val OID_DIGSIG_CERT = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x0A.toByte())
        private val OID_KEYMNG_CERT = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x0B.toByte())
        private val OID_CARD_AUTHKEY = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x01.toByte())
        private val OID_DISCOVERY_OBJECT = byteArrayOf(0x00.toByte(), 0x00.toByte(), 0x7E.toByte())
        private val OID_KEY_HISTORY_OBJECT = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x0C.toByte())
        /**
         * The init loop overwrites its last byte on each pass, so it is left holding 0x20.
         */
        private val OID_KM_ARCHIVE_CERT = byteArrayOf(0x5F.toByte(), 0xC1.toByte(), 0x0D.toByte())
    }

    /**
     * Count of archived certificates written into the key history object, capped at
     * MAX_KM_CERT_ARCHIVE by archiveKMCert.
     */
    private var bNumKMArchivedCert: Byte = 0
    /**
     * Position, counted from slot 11, of the slot that archiveKMCert relabels next; it runs 0 to
     * MAX_KM_KEY_ARCHIVE, so slots 11 to 31.
     */
    private var bKMIndex: Byte = 0
    /**
     * Next archive OID to hand out, as an offset from KM_CERT_ARCHIVE_START; it wraps to 0 after
     * 19.
     */
    private var bKMArchiveCertIndex: Byte = 0

    /**
     * 0 when idle, PIV.OUTGOING after a read and PIV.INCOMING while a chained write is in
     * progress.
     */
    var m_bDirection: Byte = 0
    /**
     * Slot index of the selected object, or 0xFFFF when nothing is selected.
     */
    var m_sCurrentSelectedObject: UShort = 0u
    /**
     * Bytes of the declared object length not yet written during a chained write.
     */
    private var m_sCurObjLenLeft: Short = 0
    /**
     * Offset in the object where the next written chunk is stored.
     */
    private var m_sCurrentObjOffset: Short = 0

    /**
     * Scratch reference to the array returned by getObject for the object being scanned; writes
     * through it go into that array.
     */
    private var bData = byteArrayOf()

    /**
     * Init fills every one of the 32 slots: 0 to 11 hold fixed objects and 12 to 31 hold archived
     * key-management certificates, so the !! lookups by index hold.
     */
    private var m_ObjectDatas: Array<PIVObjectData?> = arrayOfNulls(32)

    init {

        m_ObjectDatas[0] = PIVObjectData(data.getCardCapability(), OID_CCC, 0, 1, false)
        m_ObjectDatas[1] = PIVObjectData(data.chuid, OID_CHUID, 0, 1, true)
        m_ObjectDatas[2] = PIVObjectData(data.getCertData(data.userAuthPair), OID_AUTH_CERT, 0, 1, false)
        m_ObjectDatas[3] = PIVObjectData(OID_FINGER, 0, 17, false)
        m_ObjectDatas[4] = PIVObjectData(OID_SECUROBJ, 0, 1, false)
        m_ObjectDatas[5] = PIVObjectData(OID_PRINT_INFO, 0, 17, false)
        m_ObjectDatas[6] = PIVObjectData(OID_FACIAL_IMG, 0, 17, false)
        m_ObjectDatas[7] = PIVObjectData(data.getCertData(data.digitureSignPair), OID_DIGSIG_CERT, 0, 1, false)
        m_ObjectDatas[8] = PIVObjectData(data.getCertData(data.cardAuthPair), OID_CARD_AUTHKEY, 0, 0, true)
        m_ObjectDatas[DISCOVERY_OBJECT_OFFSET.toInt()] = PIVObjectData(OID_DISCOVERY_OBJECT, 0, 0, true)
        m_ObjectDatas[KEY_HISTORY_OBJECT_OFFSET.toInt()] = PIVObjectData(OID_KEY_HISTORY_OBJECT, 0, 0, false)
        // The current key-management certificate sits in slot 11, right before the archive slots
        // that archiveKMCert rotates through.
        m_ObjectDatas[OID_KM_ARCHIVE_CERT_OFFSET.toInt()] = PIVObjectData(data.getCertData(data.encryptionPair), OID_KEYMNG_CERT, 0, 1, false)
        // Archived key-management certificates occupy the slots after the key-management certificate
        for (i in 0 until PIV.MAX_KM_CERT_ARCHIVE) {
            // Retired key-management certificates take the OIDs 5FC10D to 5FC120, one per slot.
            OID_KM_ARCHIVE_CERT[2] = (PIV.KM_CERT_ARCHIVE_START + i).toByte()
            // The slot is i + 12: i = 0 gives slot 12 with OID byte 0x0D, and i = 19 gives slot 31
            // with 0x20, which fills the array exactly.
            m_ObjectDatas[i + OID_KM_ARCHIVE_CERT_OFFSET + 1] =
                PIVObjectData(OID_KM_ARCHIVE_CERT, 0, 1, false)
        }
        // Sets the 0xFFFF no-selection marker and clears offsets before the first command.
        deselectCurrentObject()
    }

    /**
     * Archives the current key-management certificate by relabelling slots. The slot at bKMIndex
     * gets the next archive OID byte, and the slot after it is given 0x0B, the last byte of
     * OID_KEYMNG_CERT. On the first call slot 11 gets 0x0D, bKMIndex becomes 1 and slot 12 gets
     * 0x0B. The key history count is then raised.
     */
    fun archiveKMCert() {
        m_ObjectDatas[bKMIndex + OID_KM_ARCHIVE_CERT_OFFSET]!!.setKMOID((bKMArchiveCertIndex + PIV.KM_CERT_ARCHIVE_START).toByte())
        bKMIndex++
        if (bKMIndex > PIV.MAX_KM_KEY_ARCHIVE)
            // bKMIndex runs 0 to 20, so the slot index stays within 11 to 31.
            bKMIndex = 0

        m_ObjectDatas[bKMIndex + OID_KM_ARCHIVE_CERT_OFFSET]!!.setKMOID(OID_KM_ARCHIVE_CERT_OFFSET)
        bKMArchiveCertIndex++
        if (bKMArchiveCertIndex == PIV.MAX_KM_CERT_ARCHIVE)
            // Archive OID bytes therefore cycle from 0x0D to 0x20.
            bKMArchiveCertIndex = 0


        // Once 20 certificates have been counted, the history object is left unchanged.
        if (bNumKMArchivedCert < PIV.MAX_KM_CERT_ARCHIVE) {
            bNumKMArchivedCert++
            val sObjLen = m_ObjectDatas[KEY_HISTORY_OBJECT_OFFSET.toInt()]!!.getObjSize()
            bData = m_ObjectDatas[KEY_HISTORY_OBJECT_OFFSET.toInt()]!!.getObject()!!
            for (i in 0 until sObjLen) {
                // Treats the first 0xC1 byte as a tag and writes the count two bytes later, past
                // its length byte; if there is no 0xC1 byte, nothing changes.
                if (bData[i] == 0xC1.toByte()) {
                    bData[i + 2] = bNumKMArchivedCert
                    return
                }
            }
            return
        }
    }

    /**
     * Scans the discovery object for the two-byte tag 5F 2F and returns the byte after its length
     * byte, which is the first value byte. It returns 0 if the tag is absent or the object is
     * empty, and validateObjAcc receives this value as the policy.
     */
    fun getPinUsagePolicy(): Byte {
        var bPolicy: Byte = 0
        val sObjLen = m_ObjectDatas[DISCOVERY_OBJECT_OFFSET.toInt()]!!.getObjSize()
        bData = m_ObjectDatas[DISCOVERY_OBJECT_OFFSET.toInt()]!!.getObject()!!

        for (i in 0 until sObjLen) {
            if ((bData[i] == 0x5F.toByte()) && (bData[i + 1] == 0x2F.toByte())) {
                bPolicy = bData[i + 3]
                return bPolicy
            }
        }
        return 0
    }

    /**
     * Stores the off-card key count two bytes after the first 0xC2 tag in the key history object;
     * if there is no 0xC2 byte, it does nothing.
     */
    fun updateKMOffCardCertArchiveHistoryObject(bNumOffCardKeys: Byte) {
        val sObjLen = m_ObjectDatas[KEY_HISTORY_OBJECT_OFFSET.toInt()]!!.getObjSize()
        bData = m_ObjectDatas[KEY_HISTORY_OBJECT_OFFSET.toInt()]!!.getObject()!!

        for (i in 0 until sObjLen) {
            if (bData[i] == 0xC2.toByte()) {
                bData[i + 2] = bNumOffCardKeys
                return
            }
        }
    }

    /**
     * True once the key history object holds any data.
     */
    fun getKeyHistoryObjectStatus(): Boolean {
        return (m_ObjectDatas[KEY_HISTORY_OBJECT_OFFSET.toInt()]!!.getObjSize()) != 0.toShort()
    }

    /**
     * Selects the object named by the 5C tag in a command APDU. It throws 6A80 if the tag is
     * missing or its value is not 3 bytes (apart from the one-byte 7E discovery tag). It throws
     * 6A82 if no slot matches or a read targets an empty object, and 6982 when access is refused.
     */
    @Throws(ISOException::class)
    fun selectObj(abAPDUBuffer: ByteArray, keyManager: KeyManager?, bOperation: Byte?) {
        var sCount: UShort = 0u
        // Clears any earlier selection first, so a failure below leaves nothing selected.
        deselectCurrentObject()
        // Byte 4 of the APDU holds Lc
        if (!PIVUtil.libGetTagLenOffset(
                PIV.TAG_OBJECT_ID, abAPDUBuffer, 5.toShort(),
                abAPDUBuffer[4].toShort(), PivApplet.m_CurrentTLV
            )
        ) {
            ISOException.throwIt(0x6A80.toShort())
            return
        }
        val sOffset = PivApplet.m_CurrentTLV!!.m_sDataOffset
        // A false result means the discovery object was already selected by its short tag, so the
        // OID scan is skipped.
        if (validateData(sOffset, keyManager, bOperation, abAPDUBuffer) == false) return

        while (sCount < m_ObjectDatas.size.toUShort()) {
            if (m_ObjectDatas[sCount.toInt()]!!.compareOID(abAPDUBuffer, sOffset)) {
                // When processData returns false the selection stays at 0xFFFF, which becomes 6A82
                // below.
                if (processData(sCount, keyManager, bOperation))
                    m_sCurrentSelectedObject = sCount
                break
            }
            sCount++
        }
        if (m_sCurrentSelectedObject == 0xFFFF.toUShort())
            ISOException.throwIt(0x6A82.toShort())
    }

    /**
     * Access check for a read: an empty object is reported as not found, and validateObjAcc gets
     * the current PIN usage policy. A null operation or any operation other than MSK_READ passes
     * without checks.
     */
    @Throws(ISOException::class)
    private fun processData(sCount: UShort, keyManager: KeyManager?, bOperation: Byte?): Boolean {
        bOperation?.let {
            if (bOperation == PIV.MSK_READ) {
                if (m_ObjectDatas[sCount.toInt()]!!.getObjSize() == 0.toShort()) return false
                if (!m_ObjectDatas[sCount.toInt()]!!.validateObjAcc(
                        keyManager!!,
                        bOperation,
                        getPinUsagePolicy()
                    )
                )
                    ISOException.throwIt(0x6982.toShort())
            }
        }
        return true
    }

    /**
     * Handles the one-byte discovery tag 7E on its own, selecting slot 9 directly after the same
     * read checks; any other value must be a 3-byte OID.
     */
    @Throws(ISOException::class)
    private fun validateData(
        sOffset: Short,
        keyManager: KeyManager?,
        bOperation: Byte?,
        abAPDUBuffer: ByteArray
    ): Boolean {
        if ((PivApplet.m_CurrentTLV!!.m_sDataLen == 1.toShort()) && (abAPDUBuffer[sOffset.toInt()] == 0x7E.toByte())
        ) {
            bOperation?.let {
                if (bOperation == PIV.MSK_READ) {
                    if (m_ObjectDatas[DISCOVERY_OBJECT_OFFSET.toInt()]!!.getObjSize() == 0.toShort())
                        ISOException.throwIt(0x6A82.toShort())
                    if (m_ObjectDatas[DISCOVERY_OBJECT_OFFSET.toInt()]!!.validateObjAcc(
                            keyManager!!,
                            bOperation,
                            getPinUsagePolicy()
                        ) == false
                    ) {
                        ISOException.throwIt(0x6982.toShort())
                    }
                }
            }
            m_sCurrentSelectedObject = DISCOVERY_OBJECT_OFFSET.toUShort()
            return false
        } else {
            if (PivApplet.m_CurrentTLV!!.m_sDataLen != 3.toShort()) {
                ISOException.throwIt(0x6A80.toShort())
            }
        }
        return true
    }

    /**
     * Sends the selected object as 53, length, data. An Le of 0 or 256 takes the whole response,
     * and an Le larger than the response gives 6700. If more remains than fits, the rest is queued
     * in OutputHandler and a 61xx status reports the size of the next chunk.
     */
    @Throws(ISOException::class)
    fun getCurrentObject() {
        val sResponseLen: Short
        val sMaxAPDUOut: Short
        val sRequestLen: Short
        val apdu = APDU.getCurrentAPDU()
        val abBuffer = apdu.getBuffer()
        val objData =
            m_ObjectDatas[m_sCurrentSelectedObject.toInt() and 0xFFFF]!!
        sRequestLen = apdu.setOutgoing()
        m_bDirection = PIV.OUTGOING
        sResponseLen = objData.getValidDataLen()
        abBuffer[0] = PIV.TAG_DATA
        // Writes the length encoding after the tag in byte 0 and returns the offset where object
        // data begins.
        val sOffset: Short = PIVUtil.libCheckSetLen(abBuffer, 1, sResponseLen)
        // Total response length, including the tag and length header.
        var sTotalLen: Short = ((sOffset + sResponseLen).toShort())
        sMaxAPDUOut = if ((sRequestLen == 0.toShort()) or (sRequestLen == 256.toShort())) {
            sTotalLen
        } else {
            sRequestLen
        }
        if (sMaxAPDUOut > sTotalLen) {
            ISOException.throwIt(0x6700.toShort())
        }
        val sMaxLen = PIVUtil.libGetMaxAPDUOutSize()
        // Data bytes for this response: the smaller of Le and the maximum output size, minus the
        // header.
        val sDataLen = ((if (sMaxAPDUOut >= sMaxLen) {
            sMaxLen
        } else {
            sMaxAPDUOut
        }) - sOffset).toShort()
        if (sDataLen < 0) {
            ISOException.throwIt(0x6C00.toShort())
        }
        val sCopiedLen: Short = Util.arrayCopyNonAtomic(
            objData.getObject(),
            0,
            abBuffer,
            sOffset,
            sDataLen
        )
        apdu.setOutgoingLength(sCopiedLen)
        apdu.sendBytes(0, sCopiedLen)
        sTotalLen = (sTotalLen - sCopiedLen).toShort()
        // Once the whole response has gone out, the selection is cleared.
        if (sTotalLen <= 0) {
            deselectCurrentObject()
        } else {
            val sCopyLen: Short = PIVUtil.libGetMaxAPDUOutSize()
            val bRestFits = (sCopyLen > sTotalLen)
            val sNeeded = (if (bRestFits) {
                sTotalLen
            } else {
                sCopyLen

            })
            // Queues the rest of the object, starting after the bytes already sent.
            OutputHandler.setData(objData.getObject(), sTotalLen, sDataLen)
            // The low byte is the next chunk size: with 0x35 bytes left and a larger maximum, the
            // status is 0x6135.
            ISOException.throwIt((sNeeded.toInt() or 0x6100).toShort())
        }
    }

    /**
     * Starts a write to the selected object from a PUT DATA body. It parses the 53 tag, checks the
     * declared length with checkObjLen, and stores this command's bytes at the current offset. For
     * a chained command (first byte exactly 0x10) the offset and remaining count advance: declared
     * 500 with 200 bytes here leaves offset 200 and 300 left. Otherwise the selection is cleared.
     */
    @Throws(ISOException::class)
    fun putCurrentObject(abNewData: ByteArray, sOffset: Short, sDataLen: Short) {

        if (!PIVUtil.libGetTagLenOffset(
                PIV.TAG_DATA,
                abNewData,
                sOffset,
                sDataLen,
                PivApplet.m_CurrentTLV
            )
        ) {
            ISOException.throwIt(0x6A80.toShort())
        }
        // Data bytes this command carries after the 53 tag and length header.
        val sRemLen: Short = ((sDataLen - (PivApplet.m_CurrentTLV!!.m_sDataOffset -
                sOffset)).toShort())
        val sTempNewDataOffset = PivApplet.m_CurrentTLV!!.m_sDataOffset
        // The remaining count starts at the full length declared in the tag.
        m_sCurObjLenLeft = PivApplet.m_CurrentTLV!!.m_sDataLen
        val sTempDataLen: Short = (m_sCurObjLenLeft)
        val objectData =
            m_ObjectDatas[m_sCurrentSelectedObject.toInt() and 0xFFFF]
        objectData?.checkObjLen(sTempDataLen)

        m_ObjectDatas[m_sCurrentSelectedObject.toInt() and 0xFFFF]?.updateObject(
            m_sCurrentObjOffset,
            abNewData,
            sTempNewDataOffset,
            sRemLen
        )

        if (abNewData[0] == PIV.CLA_CHAINING) {
            m_sCurrentObjOffset = (m_sCurrentObjOffset + sRemLen).toShort()
            m_sCurObjLenLeft = (m_sCurObjLenLeft - sRemLen).toShort()
            m_bDirection = PIV.INCOMING
        } else {
            deselectCurrentObject()
        }
    }

    /**
     * Writes a follow-on chunk of a chained write at the current offset. Continuing the example,
     * 300 left and a 200-byte chunk leave offset 400 and 100 left, and a final 100-byte chunk
     * clears the selection. If that final chunk still carries the chaining byte, 6883 is returned
     * instead of 9000.
     */
    fun putCurrentObjectNext(
        abNewData: ByteArray, sOffset: Short, sDataLen: Short
    ): Short {
        // A chunk longer than what is left of the object is refused with 6700 before anything is
        // written.
        if (sDataLen > m_sCurObjLenLeft) {
            deselectCurrentObject()
            return 0x6700.toShort()
        }
        m_ObjectDatas[m_sCurrentSelectedObject.toInt() and 0xFFFF]?.updateObject(
            m_sCurrentObjOffset,
            abNewData,
            sOffset,
            sDataLen
        )
        // A chunk that exactly fills the remaining length ends the write.
        if (sDataLen == m_sCurObjLenLeft) {
            deselectCurrentObject()
            if (abNewData[0] == PIV.CLA_CHAINING) {
                return PIV.SW_LAST_CHAINCMD_EXP
            }
        } else {
            m_sCurrentObjOffset = (m_sCurrentObjOffset + sDataLen).toShort()
            m_sCurObjLenLeft = (m_sCurObjLenLeft - sDataLen).toShort()
        }
        return 0x9000.toShort()
    }

    /**
     * Resets the selection to the 0xFFFF marker and clears the write offset, remaining count and
     * direction.
     */
    private fun deselectCurrentObject() {
        m_sCurrentSelectedObject = 0xFFFF.toUShort()
        m_sCurrentObjOffset = 0
        m_sCurObjLenLeft = 0
        m_bDirection = 0
    }
}
