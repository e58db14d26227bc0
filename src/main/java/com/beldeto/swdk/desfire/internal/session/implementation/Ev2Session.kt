/*
 * Implements AES-based secure messaging for a card session once the second authentication step
 * succeeds. authPart2 checks the card's echoed random, picks a random 4-byte transaction
 * identifier and derives the encryption and MAC session keys. After that, outgoing payloads go
 * through encryptDataToResponse or compute, and card replies go through decryptDataReceived. All
 * three build IVs and truncated CMACs from the shared counter and identifier, so both sides must
 * advance counter in step. getSessionData exports this state as a SessionData.
 */
package com.beldeto.swdk.desfire.internal.session.implementation

import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.desfire.internal.crypto.CmacAES
import com.beldeto.swdk.desfire.internal.extensions.hexString
import com.beldeto.swdk.desfire.internal.extensions.padding
import com.beldeto.swdk.desfire.internal.extensions.removeEncipheredPadding
import com.beldeto.swdk.desfire.internal.extensions.responseApdu
import com.beldeto.swdk.desfire.internal.extensions.rotate
import com.beldeto.swdk.desfire.internal.extensions.secureRandom
import com.beldeto.swdk.desfire.internal.extensions.take
import com.beldeto.swdk.desfire.internal.extensions.takeLast
import com.beldeto.swdk.desfire.internal.extensions.toBytes
import com.beldeto.swdk.desfire.internal.extensions.xor
import com.beldeto.swdk.desfire.internal.model.server.SessionData
import com.beldeto.swdk.desfire.internal.session.AbsSession
import com.beldeto.swdk.desfire.logger.DesfireLogger

internal class Ev2Session: AbsSession() {

    /**
     * Command counter mixed into every IV and MAC input, serialised to two bytes by cmdCounter. It
     * is advanced before the value is used, so the first protected exchange after authentication
     * uses the value already held plus one.
     */
    var counter = 0
    /**
     * Last payload passed to encryptDataToResponse, kept so that sending identical data again
     * reuses the current counter.
     */
    private var preCmd:ByteArray? = null
    /**
     * MAC session key set by authPart2; until then mMacKey yields an empty array.
     */
    var ssMac:ByteArray? = null
    /**
     * 4-byte transaction identifier chosen in authPart2 and placed in every IV input and MAC
     * input.
     */
    var ti:ByteArray? = null

    private val mMacKey:ByteArray
        get() = ssMac?:ByteArray(0)
    private val mTi:ByteArray
        get() = ti?:ByteArray(0)

    override var bufferSize:Int = 0x1F4

    private val cmdCounter:ByteArray
        get() = counter.toBytes(2)

    /**
     * Decrypts the card's reply under the long-term key with a zero IV, and returns null unless
     * its last 16 bytes equal rndB rotated by one. On success it returns the 32-byte encrypted
     * answer, made of ti (4), rotated rndA (16) and two 6-byte zero capability fields, and stores
     * both session keys.
     */
    override fun authPart2(rndB:ByteArray, challenge:ByteArray, data:ByteArray):ByteArray? {
        val zeroIv:ByteArray = ByteArray(16)
        val dataDecrypted = decrypt(data, mKey, zeroIv)
        val rotatedRndB = rndB.rotate(1)
        val receivedRndB = dataDecrypted.takeLast(16)
        if (!rotatedRndB.contentEquals(receivedRndB))
            return null

        val rndA = dataDecrypted.take(16)
        val rotatedRndA = rndA.rotate(1)
        ti = secureRandom(4)
        DesfireLogger.p(this, "ti = ${mTi.joinToString("", transform = ::hexString)}")
        val zeroPCDcapability = ByteArray(6)
        val zeroPICDcapability = ByteArray(6)
        val partialCmd = mTi + rotatedRndA + zeroPCDcapability + zeroPICDcapability
        genSessionKey(rndA, rndB).apply {
            ssEnc = this[0]
            ssMac = this[1]
        }
        return encrypt(partialCmd, mKey, zeroIv)
    }

    /**
     * Builds a protected command body as a 7-byte header, then the ciphertext, then an 8-byte MAC.
     * The header is a zero byte, three zero bytes and the 3-byte length of the unpadded data; for
     * example, 10 data bytes give a length field encoding 10. The MAC covers ins, counter, ti,
     * header and ciphertext.
     */
    override fun encryptDataToResponse(ins:Int, data:ByteArray):ByteArray {
        DesfireLogger.p(this,"encryptDataToResponse(${data.joinToString("", transform = ::hexString)})=====")
        incCounter(data)
        DesfireLogger.p(this,"ctr = ${cmdCounter.joinToString("", transform = ::hexString)}")
        val zeroPadding = ByteArray(3)
        val dataLen = data.size.toBytes(3)
        val header = byteArrayOf() + 0.toByte() + zeroPadding + dataLen
        val enc = encryptCmd(data.padding(), ivInputForCmd())
        DesfireLogger.p(this,"enc = ${enc.joinToString("", transform = ::hexString)}")
        val mac = genMacCommand(ins, header, enc)
        DesfireLogger.p(this,"mac = ${mac.joinToString("", transform = ::hexString)}")
        encData = header + enc + mac
        DesfireLogger.p(this,"final = ${encData?.joinToString("", transform = ::hexString)}")
        DesfireLogger.p(this,MESSAGE_LINE)
        return encData!!
    }

    /**
     * Splits the reply into ciphertext and its trailing 8-byte MAC. The MAC is checked before
     * anything is decrypted; on mismatch a MAC-error status APDU is returned in place of the
     * plaintext. The counter is raised first so the MAC and IV use the same value the card used.
     */
    override fun decryptDataReceived(data:ByteArray): ByteArray {
        DesfireLogger.p(this,"decryptDataReceived(${data.joinToString("", transform = ::hexString)})========")
        counter++
        val respMac = data.takeLast(8)
        val enc = data.take(data.size - respMac.size)
        DesfireLogger.p(this,"encResp = ${enc.joinToString("", transform = ::hexString)}")
        DesfireLogger.p(this,"counter = ${cmdCounter.joinToString("", transform = ::hexString)}")
        val expectedMac = genMacStatus(enc)
        DesfireLogger.p(this,"cmac = ${expectedMac.joinToString("", transform = ::hexString)}")
        if (!respMac.contentEquals(expectedMac))
            return responseApdu(Sw2.CRC_OR_MAC_NOT_MATCH).bytes
        val dec = decryptResponse(enc, ivRespInput())
        DesfireLogger.p(this,"decrypted = ${dec.joinToString("", transform = ::hexString)}")
        DesfireLogger.p(this,MESSAGE_LINE)
        return dec.removeEncipheredPadding()
    }

    /**
     * Encrypts data without padding under the response-labelled IV and appends a status-style MAC,
     * returning ciphertext plus 8 MAC bytes.
     */
    override fun compute(cmd:ByteArray, data:ByteArray): ByteArray {
        counter++
        DesfireLogger.p(this,"compute ========${data.joinToString("", transform = ::hexString)}========")
        DesfireLogger.p(this,"compute -> ctr = ${cmdCounter.joinToString("", transform = ::hexString)}")
        val enc = encryptCmd(data, ivRespInput())
        DesfireLogger.p(this,"compute -> enc = ${enc.joinToString("", transform = ::hexString)}")
        val mac = genMacStatus(enc)
        DesfireLogger.p(this,"compute -> mac = ${mac.joinToString("", transform = ::hexString)}")
        encData = enc + mac
        DesfireLogger.p(this,"compute -> final = ${encData?.joinToString("", transform = ::hexString)}")
        DesfireLogger.p(this,MESSAGE_LINE)
        return encData!!
    }


    /**
     * IV input of one 16-byte block, built from the label bytes A5 5A, ti (4), counter (2) and 8
     * zero bytes. It is encrypted under the session key to yield the real IV.
     */
    private fun ivInputForCmd(): ByteArray {
        val identifier = "A55A".replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val zeroPadding = ByteArray(8)
        return identifier + mTi + cmdCounter + zeroPadding
    }

    /**
     * Same layout as ivInputForCmd but labelled 5A A5, so command and response IVs differ even at
     * the same counter.
     */
    private fun ivRespInput(): ByteArray {
        val identifier = "5AA5".replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val zeroPadding = ByteArray(8)
        return identifier + mTi + cmdCounter + zeroPadding
    }

    private fun encryptCmd(data:ByteArray, ivInput:ByteArray): ByteArray {
        DesfireLogger.p(this,"ev2Encrypt -> data = ${data.joinToString("", transform = ::hexString)}")
        DesfireLogger.p(this,"ev2Encrypt -> ivInput = ${ivInput.joinToString("", transform = ::hexString)}")
        val iv = encrypt(ivInput, mEncKey)
        DesfireLogger.p(this,"ev2Encrypt -> iv = ${iv.joinToString("", transform = ::hexString)}")
        return encrypt(data, mEncKey, iv)
    }

    private fun decryptResponse(data: ByteArray, ivInput:ByteArray): ByteArray {
        DesfireLogger.p(this,"decryptResponse -> data = ${data.joinToString("", transform = ::hexString)}")
        DesfireLogger.p(this,"decryptResponse -> ivInput = ${ivInput.joinToString("", transform = ::hexString)}")
        val iv = encrypt(ivInput, mEncKey)
        DesfireLogger.p(this,"decryptResponse -> iv = ${iv.joinToString("", transform = ::hexString)}")
        return decrypt(data, mEncKey, iv)
    }

    /**
     * MAC input starts with a zero status byte, then counter, ti and the ciphertext; the result is
     * cut to 8 bytes.
     */
    private fun genMacStatus(data: ByteArray): ByteArray {
        val status = "00".replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val macInput = status + cmdCounter + mTi + data
        val mac = CmacAES.get(mMacKey, macInput)
        DesfireLogger.p(this,"macInput = ${macInput.joinToString("", transform = ::hexString)}")
        DesfireLogger.p(this,"macEnc = ${mac.joinToString("", transform = ::hexString)}")
        return mac.truncatedMac()
    }

    private fun genMacCommand(ins: Int, header: ByteArray, encData:ByteArray): ByteArray {
        val input = byteArrayOf(ins.toByte()) + cmdCounter + mTi + header + encData
        DesfireLogger.p(this,"genMacCommand -> input = ${input.joinToString("", transform = ::hexString)}")
        return CmacAES.get(mMacKey, input).truncatedMac()
    }

    /**
     * Derives both session keys by CMAC over a 32-byte input: a 2-byte label (A5 5A for
     * encryption, 5A A5 for MAC), 00 01, 00 80 and a 26-byte mix of the randoms. The mix is
     * rndA[0..1], then rndA[2..7] XOR rndB[0..5], then rndB[6..15], then rndA[8..15]. require
     * throws unless the key and both randoms are 16 bytes.
     */
    private fun genSessionKey(rndA:ByteArray, rndB:ByteArray):Array<ByteArray> {
        require(mKey.size==16 && rndA.size==16 && rndB.size==16)
        val sk1ConstantsFirst = "A55A".replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val sk2ConstantsFirst = "5AA5".replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val constantsSecond = "0001".replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val constantsThird = "0080".replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val rndARecvd2Bytes = rndA.sliceArray(0..1)
        val rndArecvd6Bytes = rndA.sliceArray(2..7)
        val rndBSent6Bytes = rndB.sliceArray(0..5)
        val rndBSent10Bytes = rndB.sliceArray(6..15)
        val rndARecvd8BytesLastLeftend = rndA.sliceArray(8..15)
        val xorBuf = rndArecvd6Bytes.xor(rndBSent6Bytes)
        val randmBuf = rndARecvd2Bytes+xorBuf+rndBSent10Bytes+rndARecvd8BytesLastLeftend
        val encSessionKey = CmacAES.get(mKey, sk1ConstantsFirst + constantsSecond + constantsThird + randmBuf, ByteArray(16))
        val macSessionKey = CmacAES.get(mKey, sk2ConstantsFirst + constantsSecond + constantsThird + randmBuf, ByteArray(16))
        return arrayOf(encSessionKey, macSessionKey)
    }

    /**
     * Keeps the bytes at odd indices, so a 16-byte CMAC becomes 8 bytes taken from positions 1, 3,
     * ... 15.
     */
    private fun ByteArray.truncatedMac():ByteArray {
        val res = mutableListOf<Byte>()
        forEachIndexed { index, byte ->
            if ((index%2)!=0) {
                res.add(byte)
            }
        }
        return res.toByteArray()
    }

    /**
     * Advances the counter only when data differs in content from the previous payload; a null
     * preCmd never matches, so the first call always increments.
     */
    private fun incCounter(data:ByteArray) {
        DesfireLogger.p(this,"incCounter: preCmd=${preCmd?.joinToString("",transform = ::hexString)} <==> cmd=${data.joinToString("",transform = ::hexString)} = ${this.preCmd.contentEquals(data)}")
        if (!preCmd.contentEquals(data)) {
            counter++
            preCmd = data
            DesfireLogger.p(this,"incCounter = $counter, cmd=${preCmd?.joinToString("",transform = ::hexString)}")
        } else {
            DesfireLogger.p(this,"same command => counter = $counter")
        }
    }

    /**
     * Packs the challenge, keys, counter, ti and buffer size so the session state can be handed
     * on.
     */
    override fun getSessionData(): SessionData {
        return SessionData(
            challenge,
            rndB,
            key,
            ssEnc,
            ssMac,
            counter,
            ti,
            bufferSize
        )
    }

    companion object {
        private const val MESSAGE_LINE = "=============================================="
    }
}
