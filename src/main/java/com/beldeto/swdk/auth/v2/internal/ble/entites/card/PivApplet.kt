/*
 * Runs PIV-style command APDUs that arrive as raw byte arrays and returns the response data
 * followed by a two-byte status word. process loads each command into the shared APDU object.
 * processHelper then handles the secure-channel, body-reception and unwrapping steps and
 * dispatches on the instruction byte. Each command handler either queues bytes through APDU or
 * finishes by throwing ISOException, and process turns that reason into the trailing status bytes.
 * Stored objects and PIN/key state come from two managers built from the same PIVData. The
 * companion fields are shared by all instances, and each construction resets them.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

import com.beldeto.swdk.auth.v2.entities.exception.ISOException
import com.beldeto.swdk.auth.v2.entities.utils.HexUtil

/**
 * Both managers read the given PIVData, and constructing an instance also replaces the
 * companion-level cipher, work buffer and TLV holder.
 */
class PivApplet(pivData: PIVData) : Applet() {
    /**
     * Only the very first call may pass a null or empty command and get back an empty array with
     * no status word.
     */
    private var firstApdu = true
    /**
     * Body length of the current command. It is reset to 0 in every processHelper, set by
     * receiveAPDUBody, narrowed by unwrap, and replaced in cmdGenerateAsykey by an inner TLV
     * length.
     */
    private var mLc: Short = 0
    /**
     * Created eagerly and dereferenced with !! everywhere, so it is expected to be non-null.
     */
    private var mPivSecureChannel: SecureChannel? = SecureChannel()
    /**
     * Fixed bytes sent in full after a successful select; the array's size is used as the outgoing
     * length.
     */
    private val mAppTemplate = byteArrayOf(
        97,
        108,
        79,
        11,
        -96,
        0,
        0,
        3,
        8,
        0,
        0,
        16,
        0,
        1,
        0,
        121,
        7,
        79,
        5,
        -96,
        0,
        0,
        3,
        8,
        80,
        20,
        80,
        73,
        86,
        32,
        67,
        97,
        114,
        100,
        32,
        65,
        112,
        112,
        108,
        105,
        99,
        97,
        116,
        105,
        111,
        110,
        95,
        80,
        61,
        99,
        115,
        114,
        99,
        46,
        110,
        105,
        115,
        116,
        46,
        103,
        111,
        118,
        47,
        112,
        117,
        98,
        108,
        105,
        99,
        97,
        116,
        105,
        111,
        110,
        115,
        47,
        110,
        105,
        115,
        116,
        112,
        117,
        98,
        115,
        47,
        56,
        48,
        48,
        45,
        55,
        51,
        47,
        83,
        80,
        56,
        48,
        48,
        45,
        55,
        51,
        45,
        70,
        105,
        110,
        97,
        108,
        46,
        112,
        100,
        102
    )
    private var mObjectDataManager: ObjectDataManager? = null
    private var mKeyManager: KeyManager? = null

    init {
        mObjectDataManager = ObjectDataManager(pivData)
        mKeyManager = KeyManager(pivData)
        // These companion fields are shared, so a second instance overwrites the ones the first
        // was using.
        m_CurrentTLV = TLVObject()
        rsaCipher = Cipher.getInstance(
            Cipher.ALG_RSA_NOPAD,
            false
        )
        // 400-byte transient work buffer, cleared on reset.
        m_abAppWorkBuf = JCSystem.makeTransientByteArray(400.toShort(), JCSystem.CLEAR_ON_RESET)
    }

    override fun process(apdu: ByteArray?): ByteArray {
        // An empty first command yields an empty reply without even a status word; later empty or
        // null commands go through normal handling.
        if (firstApdu && (apdu == null || apdu.isEmpty())) {
            firstApdu = false
            return byteArrayOf()
        }
        if (firstApdu) firstApdu = false

        var sw: Short
        // Stays 0x9000 only when processHelper returns without throwing.
        sw = 0x9000.toShort()
        val currentAPDU = APDU.getCurrentAPDU()
        try {
            // A null command after the first call fails here with a null dereference and is
            // reported as 0x6F00.
            currentAPDU.setIncomingAndReceive(apdu!!)
            processHelper(currentAPDU)
        } catch (e: ISOException) {
            sw = e.reason
        } catch (e: Throwable) {
            // Any failure that is not an ISOException, including a null APDU after the first call,
            // is reported as 0x6F00. Only ISOException reasons reach the caller unchanged.
            sw = 0x6F00.toShort()
        }
        // Any data queued before an error is still returned ahead of the status, which is appended
        // high byte first, e.g. 0x6A82 becomes 0x6A, 0x82.
        return (currentAPDU.getOutgoingData() + byteArrayOf(
            ((sw.toInt() shr 8) and 0xff).toByte(),
            (sw.toInt() and 0xff).toByte()
        ))
    }

    private fun receiveIncomingDataForAllCase(bIns: Byte) {
        // GET VERSION and GET RESPONSE read no body, so mLc stays 0 for them.
        if (bIns == PIV.INS_GET_VERSION || bIns == PIV.INS_GET_RESP) return
        receiveAPDUBody()
    }

    /**
     * A pending challenge therefore survives only while consecutive commands are GENERAL
     * AUTHENTICATE.
     */
    private fun checkIfBInsIsInsGenAuthOrNot(bIns: Byte) {
        if (bIns == PIV.INS_GEN_AUTH) return
        mKeyManager?.invalidateChallenge()
    }

    @Throws(ISOException::class)
    private fun processHelper(apdu: APDU) {
        val buffer = apdu.getBuffer()
        // Byte 1 of the buffer is the instruction and byte 0 the class byte.
        val bIns = buffer[1.toByte()]
        mLc = 0.toShort()
        try {
            // Runs before the secure-channel branch, so even security commands drop the challenge.
            checkIfBInsIsInsGenAuthOrNot(bIns)

            // Class bit 0x80 goes to secure-channel handling and returns before body reception,
            // dispatch and doFinal, so bPreviousIns is left unchanged.
            if ((buffer[0.toByte()].toInt() and 0x80) == 0x80) {
                cmdSecurity()
                return
            }
            receiveIncomingDataForAllCase(bIns)

            // Class bit 0x04 marks a wrapped command, which requires an established security
            // level. unwrap gets the header-plus-body length, and 5 is subtracted from its result,
            // e.g. a result of 21 leaves mLc at 16.
            if ((buffer[0.toByte()].toInt() and 0x04) == 0x04) {
                checkSecurityLevel()
                mLc = (mPivSecureChannel!!.unwrap(buffer, 0.toShort(), (mLc + 5).toShort()) - 5).toShort()
                // Clearing the bit makes the command look unwrapped to the handlers that read the
                // class byte later.
                buffer[0.toByte()] = (buffer[0.toByte()].toInt() and 0x04.inv()).toByte()
            }

            // A successful select records bPreviousIns itself and returns early, skipping doFinal;
            // a failed select throws 0x6A82, which does pass through doFinal.
            if (bIns == 0xa4.toByte()) { //// select applet
                if (selectingApplet()) { //// check for pivaid
                    apdu.setOutgoing()
                    apdu.setOutgoingLength(mAppTemplate.size.toShort())
                    apdu.sendBytesLong(mAppTemplate, 0.toShort(), mAppTemplate.size.toShort())
                    bPreviousIns = bIns
                    return
                } else {
                    ISOException.throwIt(0x6A82.toShort())
                }
            } else if (bIns == PIV.INS_GET_VERSION) { //// check for VERSION
                cmdGetVersion()
            } else if (bIns == PIV.INS_GET_FULL_VERSION) {
                cmdGetFullVersion()
            } else if (bIns == PIV.INS_GET_DATA) {
                cmdGetData()
            } else if (bIns == PIV.INS_VERIFY) {
                cmdVerify()
            } else if (bIns == PIV.INS_CHG_REFDATA) {
                cmdCgrefData()
            } else if (bIns == PIV.INS_RESET_CNTR) {
                cmdResetCntr()
            } else if (bIns == PIV.INS_GEN_AUTH) {
                cmdGenAuth()
            } else if (bIns == PIV.INS_PUT_DATA) {
                cmdPutData()
            } else if (bIns == PIV.INS_GTE_ASYKEY) {
                cmdGenerateAsykey()
            } else if (bIns == PIV.INS_GET_RESP) {
                cmdGetResp()
            } else ISOException.throwIt(0x6D00.toShort())
            // doFinal runs on normal completion and again in the catch, so failed commands also
            // become the previous instruction; non-ISO exceptions skip it.
            doFinal(bIns)
        } catch (e: ISOException) {
            doFinal(bIns)
            throw e
        }
    }

    /**
     * GENERAL AUTHENTICATE is recorded only when getChainState() is false, so while it is true
     * bPreviousIns keeps the earlier instruction that generalAuth receives.
     */
    private fun doFinal(bIns: Byte) {
        if (bIns != PIV.INS_GEN_AUTH) bPreviousIns = bIns
        else {
            if (mKeyManager != null && !mKeyManager!!.getChainState())
                bPreviousIns = bIns
        }
    }

    private fun cmdSecurity() {
        val currentAPDU = APDU.getCurrentAPDU()

        // A zero result sends nothing here and process appends 0x9000; a nonzero one goes to
        // setOutgoingAndSend with length 5.
        val sw = mPivSecureChannel!!.processSecurity(currentAPDU)
        if (sw != 0.toShort()) {
            currentAPDU.setOutgoingAndSend(5.toShort(), sw)
        }
    }

    @Throws(ISOException::class)
    private fun receiveAPDUBody() {
        val currentAPDU = APDU.getCurrentAPDU()
        val receiveLen = currentAPDU.setIncomingAndReceive()

        // Rejects with 0x6700 when the APDU state is nonzero or a nonempty body differs from the
        // Lc byte at offset 4, e.g. Lc 8 with 6 bytes received; an empty body passes whatever Lc
        // says.
        if (currentAPDU.getCurrentState() != 0.toShort() || (receiveLen > 0 && receiveLen != (currentAPDU.getBuffer()[4].toInt() and 0xff).toShort())) ISOException.throwIt(
            0x6700.toShort()
        )

        mLc = receiveLen
    }

    private fun checkSecurityLevel() {
        if (mPivSecureChannel!!.getSecurityLevel() == 0.toShort()) {
            ISOException.throwIt(0x6985.toShort())
            /*
Conditions of use not satisfied or Command requires secured channel
*/
        }
    }

    // process select applet
    private fun selectingApplet(): Boolean {
        val currentAPDU = APDU.getCurrentAPDU()

        // Copies the mLc body bytes starting at offset 5.
        val aid = ByteArray(mLc.toInt())
        currentAPDU.getBuffer().copyInto(aid, 0, 5, mLc + 5)

        // The prefix is 18 hex digits, i.e. 9 bytes, so shorter bodies, including an empty one,
        // never match, while longer AIDs with the same prefix do; case is ignored.
        return HexUtil.encode(aid).startsWith("A00000030800001000", ignoreCase = true)
    }

    @Throws(ISOException::class)
    private fun cmdGetVersion() {
        val currentAPDU = APDU.getCurrentAPDU()

        // P1 and P2 must both be 0, and the one-byte appVersion is sent.
        checkP1P2(0.toByte(), 0.toByte())
        currentAPDU.setOutgoing()
        currentAPDU.setOutgoingLength(appVersion.size.toShort())
        currentAPDU.sendBytesLong(appVersion, 0.toShort(), appVersion.size.toShort())
    }


    @Throws(ISOException::class)
    private fun cmdGetFullVersion() {
        val currentAPDU = APDU.getCurrentAPDU()

        checkP1P2(0.toByte(), 0.toByte())
        currentAPDU.setOutgoing()
        currentAPDU.setOutgoingLength(2.toShort())
        // Always answers with the same two bytes.
        currentAPDU.sendBytesLong(byteArrayOf(0, 1), 0.toShort(), 2.toShort())
    }

    @Throws(ISOException::class)
    private fun cmdGetData() {
        checkIsoCla()
        // Requires a class high nibble of 0, P1 0x3F and P2 0xFF, and a body of exactly 3 or 5
        // bytes.
        checkP1P2(0x3f.toByte(), 0xFF.toByte())
        if (mLc == 5.toShort() || mLc == 3.toShort()) {
            mObjectDataManager?.selectObj(
                APDU.getCurrentAPDUBuffer(),
                mKeyManager,
                PIV.MSK_READ
            )
            // The returned value is not used here.
            mObjectDataManager?.getCurrentObject()
        } else ISOException.throwIt(0x6700.toShort())
    }

    @Throws(ISOException::class)
    private fun cmdVerify() {
        val abAPDUBuffer = APDU.getCurrentAPDUBuffer()
        checkIsoCla()
        // P1 must be 0, while P2 is the PIN reference; reference 0 is handed to verifyGlobalPin
        // with the whole buffer.
        if (abAPDUBuffer[2.toByte()] != 0.toByte())
            ISOException.throwIt(0x6A86.toShort())
        /*
P1 is invalid (not 0x00)*/

        val bPinRef = abAPDUBuffer[3.toByte()]
        if (bPinRef == 0.toByte())
            mKeyManager?.verifyGlobalPin(abAPDUBuffer)
        else {
            val pin = mKeyManager?.getPin(bPinRef)
            // An unknown reference ends with PIV.SW_KEY_REF_NT_FOUND.
            if (pin == null) ISOException.throwIt(PIV.SW_KEY_REF_NT_FOUND)
            if (mLc == 0.toShort() && pin != null) {
                // An empty body reports the retry count in the low nibble, e.g. 3 tries left gives
                // 0x63C3.
                ISOException.throwIt((0x63c0 or (pin.getTriesRemaining().toInt() and 0x0f)).toShort())
            }
            if (mLc != 8.toShort()) {
                ISOException.throwIt(0x6A80.toShort())
            }
            if (pin != null) {
                // The result of check is always thrown, so even success leaves through
                // ISOException.
                ISOException.throwIt(pin.check(abAPDUBuffer, 5.toShort()))
            }
        }
    }

    @Throws(ISOException::class)
    private fun cmdCgrefData() {
        val abAPDUBuffer = APDU.getCurrentAPDUBuffer()
        checkIsoCla()
        var bKeyType = abAPDUBuffer[2.toByte()]
        // Clears bit 0 and keeps the low byte, e.g. mLc 17 gives 16 and 9 gives 8; an odd length
        // means a trailing PIN-length byte.
        val sRealLc = (mLc.toInt() and 0xFE).toShort()
        // Only P1 values 0 and 1 pass, so the else branch below cannot be reached.
        if (((bKeyType.toInt() and 0x01.inv()).toByte()) != 0.toByte()) ISOException.throwIt(
            0x6A86.toShort()
        )
        /*
P1 is invalid*/
        val bPadData: Boolean
        // P1 0 needs a 16-byte body. P1 1 needs 8 or 16 bytes after dropping bit 0, and 16 selects
        // padded decryption.
        when (bKeyType) {
            0x00.toByte() -> {
                if (mLc != 16.toShort()) ISOException.throwIt(0x6A80.toShort())
                bPadData = false
            }
            0x01.toByte() -> {
                bPadData = (sRealLc == 16.toShort())
                if (sRealLc != 8.toShort() && !bPadData) ISOException.throwIt(0x6A80.toShort())
            }
            else -> bPadData = false
        }
        val bPinRef = abAPDUBuffer[3.toByte()]
        val pin = mKeyManager?.getPin(bPinRef)
        if (pin == null) {
            ISOException.throwIt(PIV.SW_KEY_REF_NT_FOUND)
            // The return after throwIt keeps pin non-null for the call below.
            return
        }

        updateSw12(bKeyType, bPinRef, pin, abAPDUBuffer, sRealLc, bPadData)
    }

    @Throws(ISOException::class)
    private fun updateSw12(
        bKeyType: Byte,
        bPinRef: Byte,
        pin: PIVPin,
        abAPDUBuffer: ByteArray,
        sRealLc: Short,
        bPadData: Boolean
    ) {
        var sw12: Short
        if (bKeyType == 0x00.toByte()) {
            // Plain change: changePin reads the data at offset 5.
            sw12 = pin.changePin(abAPDUBuffer, 5.toShort())
        } else {
            // The encrypted path requires a secure channel before decrypting sRealLc bytes at
            // offset 5.
            checkSecurityLevel()
            PIVKey.decryptData(
                abAPDUBuffer,
                5.toByte(),
                sRealLc,
                bPadData,
                mPivSecureChannel
            )
            val bLen: Byte =
                if ((mLc.toInt() and 0x01) != 0)
                    abAPDUBuffer[(sRealLc + 5).toShort()]
                else
                    10.toByte()

            // Since Byte is signed, values above 127 are negative and are rejected too, so only 1
            // to 16 passes.
            if (bLen <= 0 || bLen > 16)
                ISOException.throwIt(0x6A80.toShort())

            sw12 = mKeyManager!!.replacePin(bPinRef, abAPDUBuffer, 0x05.toShort(), bLen)
        }
        // Both branches end by throwing their status, success included.
        ISOException.throwIt(sw12)
    }

    @Throws(ISOException::class)
    private fun cmdResetCntr() {
        val abAPDUBuffer = APDU.getCurrentAPDUBuffer()
        checkIsoCla()
        val bType = abAPDUBuffer[2.toByte()]
        var bPadData = false
        // P1 0 needs 16 bytes, P1 2 needs 8 or 16 with 16 meaning padded, and P1 3 needs an empty
        // body; any other P1 gives 0x6A86.
        when (bType) {
            0x00.toByte() -> {
                bPadData = false
                if (mLc != 16.toShort()) {
                    ISOException.throwIt(0x6A80.toShort())
                }
            }
            0x02.toByte() -> {
                bPadData = (mLc == 16.toShort())
                if ((mLc != 8.toShort()) && !bPadData) {
                    ISOException.throwIt(0x6A80.toShort())
                }
            }
            0x03.toByte() -> {
                bPadData = false
                if (mLc != 0.toShort()) {
                    ISOException.throwIt(0x6A80.toShort())
                }
            }
            else -> ISOException.throwIt(0x6A86.toShort())
        }
        // Bit 0x02 is set for types 2 and 3, so both require a secure channel.
        if ((bType.toInt() and 0x02) != 0) {
            checkSecurityLevel()
        }

        // Only type 2 carries encrypted data to decrypt before the PIN lookup.
        if (bType == 2.toByte()) {
            PIVKey.decryptData(
                abAPDUBuffer,
                5.toByte(),
                mLc,
                bPadData,
                mPivSecureChannel
            )
        }
        val pin = mKeyManager?.getPin(abAPDUBuffer[3.toByte()])
        if (pin == null) {
            ISOException.throwIt(PIV.SW_KEY_REF_NT_FOUND)/* key ref not found*/
            return
        }

        // The PUK found through the PIN's reference is mandatory only for type 0; types 2 and 3
        // may pass null.
        var puk: PIVPin? = mKeyManager?.getPin(pin.getPukRef())
        if (bType == 0.toByte() && puk == null) {
            ISOException.throwIt(PIV.SW_KEY_REF_NT_FOUND)
        }

        // The reset's own status is always thrown.
        ISOException.throwIt(pin.resetCntr(bType, abAPDUBuffer, (5).toShort(), puk))
    }

    @Throws(ISOException::class)
    private fun cmdGenAuth() {
        // The class high nibble may be 0 or the chaining value; generalAuth gets the policy and
        // the last recorded instruction.
        checkIsoClaChain()
        mKeyManager?.generalAuth(mObjectDataManager?.getPinUsagePolicy(), bPreviousIns)
    }

    @Throws(ISOException::class)
    private fun cmdGenerateAsykey() {
        val abAPDUBuffer = APDU.getCurrentAPDUBuffer()

        checkIsoClaChain()

        // P1 must be 0 and P2, the key reference, nonzero.
        if ((abAPDUBuffer[2.toByte()] != 0.toByte()) || (abAPDUBuffer[3.toByte()] == 0.toByte()))
            ISOException.throwIt(0x6B00.toShort())/* P1P2 are invalid*/

        // Locates the TAG_ASY_MAIN TLV in the body; mLc is then narrowed to its data length, and
        // the data offset comes from m_CurrentTLV.
        if (!PIVUtil.libGetTagLenOffset(PIV.TAG_ASY_MAIN, abAPDUBuffer, 5.toShort(), mLc, m_CurrentTLV))
            ISOException.throwIt(0x6A80.toShort())
        mLc = m_CurrentTLV!!.m_sDataLen

        // Generation needs the admin key state, otherwise 0x6982.
        if (mKeyManager?.checkKeyState(PIV.KEY_A_ADMIN) != true)
            ISOException.throwIt(0x6982.toShort()) /* security status not satisfied*/

        if (mKeyManager?.generateAsyKey(
                abAPDUBuffer[3.toByte()],
                abAPDUBuffer,
                m_CurrentTLV!!.m_sDataOffset,
                mLc,
                mObjectDataManager!!.getKeyHistoryObjectStatus()
            ) != true
        )
            ISOException.throwIt(0x6F00.toShort()) /* execution error*/
        // When the key manager asks for archiving, the certificate is archived and the history
        // object updated with the archive count.
        if (mKeyManager?.checkArchiveCertStatus() == true) {
            mObjectDataManager?.archiveKMCert()
            if (mObjectDataManager != null)
                mObjectDataManager!!.updateKMOffCardCertArchiveHistoryObject(
                    mKeyManager!!.getNumKMOffCardArchive()
                )
        }
        OutputHandler.sendResponse()
    }

    @Throws(ISOException::class)
    private fun cmdPutData() {
        val abAPDUBuffer = APDU.getCurrentAPDUBuffer()
        checkIsoClaChain()
        checkP1P2(0x3f.toByte(), 0xFF.toByte())
        // With no incoming transfer under way, byte 5 must be the object-ID tag and byte 6 picks
        // the path: 1 or 3 writes an object, 2 updates a key.
        if (mObjectDataManager == null || mObjectDataManager!!.m_bDirection != PIV.INCOMING) {
            if (abAPDUBuffer[5.toByte()] != PIV.TAG_OBJECT_ID) ISOException.throwIt(
                0x6A80.toShort()
            )/* logical error*/
            var tag = abAPDUBuffer[6.toByte()]
            if (tag == 0x03.toByte() || tag == 0x01.toByte()) {
                putCurrentObject(abAPDUBuffer)
                return
            } else {
                if (tag == 0x02.toByte()) {
                    updateKeyObject(abAPDUBuffer)
                    return
                } else ISOException.throwIt(0x6A80.toShort())
            }
        }
        if (mObjectDataManager != null) {
            // A continuation chunk goes to the selected object, 0xFFFF meaning none, and its
            // status is always thrown.
            if (mObjectDataManager!!.m_sCurrentSelectedObject != 0xFFFF.toUShort()) {
                ISOException.throwIt(
                    mObjectDataManager!!.putCurrentObjectNext(
                        abAPDUBuffer,
                        (5).toShort(),
                        mLc
                    )
                )
            }
        }
        // Reached only when no object is selected for a continuation.
        ISOException.throwIt(0x6A80.toShort()) /* logical error*/
    }

    @Throws(ISOException::class)
    private fun putCurrentObject(abAPDUBuffer: ByteArray) {

        // The admin key state is checked before the object is even selected.
        if (mKeyManager?.checkKeyState(PIV.KEY_A_ADMIN) != true) {
            ISOException.throwIt(0x6982.toShort())
        }
        mObjectDataManager?.selectObj(abAPDUBuffer, mKeyManager, PIV.MSK_WRITE)

        mObjectDataManager?.putCurrentObject(abAPDUBuffer, 5.toShort(), mLc)
    }

    @Throws(ISOException::class)
    private fun updateKeyObject(abAPDUBuffer: ByteArray) {
        checkSecurityLevel()
        // An algorithm byte of 0 is replaced in the buffer with PIV.ALG_DES_3_KEY_ECB.
        if (abAPDUBuffer[8.toByte()] == 0.toByte()) abAPDUBuffer[8.toByte()] = PIV.ALG_DES_3_KEY_ECB

        val data = UpdateKeyData()
        data.bKeyRef = abAPDUBuffer[7.toByte()]
        data.bAlgo = abAPDUBuffer[8.toByte()]
        data.abKey = abAPDUBuffer
        data.sOffset = 9.toShort()
        // The four body bytes for tag, ID, reference and algorithm are excluded, e.g. mLc 28
        // leaves 24 key bytes from offset 9.
        data.sLen = (mLc - 4).toShort()
        data.secureChannel = mPivSecureChannel
        mKeyManager?.updateKey(data)
    }

    @Throws(ISOException::class)
    private fun cmdGetResp() {
        checkIsoCla()
        checkP1P2(0.toByte(), 0.toByte())
        // No body was received for this instruction, so this only flushes pending output after the
        // class and P1/P2 checks.
        OutputHandler.sendResponse()
    }

    companion object {
        private val appVersion = byteArrayOf(
            0
        )
        var rsaCipher: Cipher? = null
        var m_abAppWorkBuf: ByteArray? = null
        var m_CurrentTLV: TLVObject? = null
        /**
         * Shared by every instance; doFinal and the select path update it and generalAuth reads
         * it.
         */
        var bPreviousIns: Byte = 0

        @Throws(ISOException::class)
        private fun checkP1P2(p1: Byte, p2: Byte) {
            val abAPDUBuffer = APDU.getCurrentAPDUBuffer()

            // Any mismatch in either byte gives 0x6A86.
            if (abAPDUBuffer[2.toByte()] != p1 || abAPDUBuffer[3.toByte()] != p2) ISOException.throwIt(
                0x6A86.toShort()
            )
        }

        @Throws(ISOException::class)
        private fun checkIsoCla() {
            val abAPDUBuffer = APDU.getCurrentAPDUBuffer()

            // Only class bytes whose high nibble is 0 pass; the low bits are ignored.
            if (((abAPDUBuffer[0.toByte()].toInt() and 0xf0).toByte()) != 0.toByte()) ISOException.throwIt(
                0x6E00.toShort()
            )
        }

        @Throws(ISOException::class)
        private fun checkIsoClaChain() {
            val abAPDUBuffer = APDU.getCurrentAPDUBuffer()

            var bClaHigh = ((abAPDUBuffer[0.toByte()].toInt() and 0xf0).toByte())
            // Also accepts PIV.CLA_CHAINING as the high nibble, so chained commands can use these
            // instructions.
            if ((bClaHigh != 0x00.toByte()) && (bClaHigh != PIV.CLA_CHAINING)) ISOException.throwIt(
                0x6E00.toShort()
            )
        }
    }
}
