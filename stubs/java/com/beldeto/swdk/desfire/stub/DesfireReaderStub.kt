// Stand-in for a DESFire reader device (an NFC reader, or the BLE peer), which can't be had here.
// It plays the reader's side of the protocol as the card emulation codes it: it sends the commands,
// computes its half of EV1 and EV2 authentication with the key it is given, decrypts and checks what
// the card returns, and answers the card in the BLE direction. Its cryptography is its own (JDK AES).
package com.beldeto.swdk.desfire.stub

import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A DESFire reader talking to a card through [transceive] (command APDU in, response APDU out).
 * A status other than the expected one throws [CardStatusException]; a failed check throws IllegalStateException.
 */
class DesfireReaderStub(
    private val key: ByteArray,
    private val keyNo: Int = 0,
    private val transceive: (ByteArray) -> ByteArray,
) {
    class CardStatusException(val status: Int) : Exception("card answered %04X".format(status))

    private var ev2 = false
    private var sesEnc = ByteArray(16)
    private var sesMac = ByteArray(16)
    private var ti = ByteArray(4)
    private var ctr = 0

    /** ISO SELECT of the DESFire application, as the NFC stack sends it first. */
    fun selectService() = send(hex("00A4040007D276000085010000"))

    fun selectCredentialSystem(serial: ByteArray, transactionId: ByteArray, doorName: String) =
        send(cmd(0x5A, serial + transactionId + doorName.toByteArray(Charset.forName("windows-1252"))))

    fun selectApplication(aid: ByteArray) = send(cmd(0x5A, aid))

    fun authenticateEv1() {
        val encB = send(cmd(0xAA, byteArrayOf(keyNo.toByte())), 0x91AF)
        val rndB = aes(Cipher.DECRYPT_MODE, key, ByteArray(16), encB)
        val rndA = random(16)
        val msg = aes(Cipher.ENCRYPT_MODE, key, encB, rndA + rotl(rndB))
        val encA = send(cmd(0xAF, msg))
        check(aes(Cipher.DECRYPT_MODE, key, msg.copyOfRange(16, 32), encA).contentEquals(rotl(rndA))) { "card RndA' mismatch" }
        sesEnc = rndA.copyOfRange(0, 4) + rndB.copyOfRange(0, 4) + rndA.copyOfRange(12, 16) + rndB.copyOfRange(12, 16)
        ev2 = false
    }

    fun authenticateEv2() {
        val encB = send(cmd(0x71, byteArrayOf(keyNo.toByte(), 0)), 0x91AF)
        val rndB = aes(Cipher.DECRYPT_MODE, key, ByteArray(16), encB)
        val rndA = random(16)
        val answer = send(cmd(0xAF, aes(Cipher.ENCRYPT_MODE, key, ByteArray(16), rndA + rotl(rndB))))
        val plain = aes(Cipher.DECRYPT_MODE, key, ByteArray(16), answer)
        check(plain.copyOfRange(4, 20).contentEquals(rotl(rndA))) { "card RndA' mismatch" }
        ti = plain.copyOf(4)
        ctr = 0
        val xored = ByteArray(6) { (rndA[2 + it].toInt() xor rndB[it].toInt()).toByte() }
        val r = rndA.copyOfRange(0, 2) + xored + rndB.copyOfRange(6, 16) + rndA.copyOfRange(8, 16)
        sesEnc = cmac(key, hex("A55A00010080") + r)
        sesMac = cmac(key, hex("5AA500010080") + r)
        ev2 = true
    }

    fun getCardUid(): ByteArray = if (ev2) unpad(secureResponse(send(cmd(0x51))))
    else ev1Plain(byteArrayOf(0x51), send(cmd(0x51)), 7)

    /** Reads [length] bytes of file [fileNo], following EV1 frame chaining. */
    fun readData(fileNo: Int, length: Int): ByteArray {
        // The offset bytes are fixed at 0, so this always reads from the start of the file.
        // DESFire ReadData takes a three-byte offset after the file number, and that offset can
        // point anywhere in the file.
        val args = byteArrayOf(fileNo.toByte(), 0, 0, 0, length.toByte(), (length shr 8).toByte(), (length shr 16).toByte())
        if (ev2) return unpad(secureResponse(send(cmd(0xAD, args))))
        var (data, status) = exchange(cmd(0xBD, args))
        while (status == 0x91AF) exchange(cmd(0xAF)).let { data += it.first; status = it.second }
        if (status != 0x9100) throw CardStatusException(status)
        return ev1Plain(byteArrayOf(0xBD.toByte()) + args, data, length)
    }

    /** BLE direction: checks and decrypts the card's wrapped write command (90 8D ...), giving its payload. */
    fun unwrapCommand(apdu: ByteArray): ByteArray {
        val body = apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF))
        val header = body.copyOf(7)
        val enc = body.copyOfRange(7, body.size - 8)
        ctr++
        check(macT(byteArrayOf(apdu[1]) + counter() + ti + header + enc).contentEquals(body.copyOfRange(body.size - 8, body.size))) { "command MAC mismatch" }
        val length = (header[4].toInt() and 0xFF) or ((header[5].toInt() and 0xFF) shl 8) or ((header[6].toInt() and 0xFF) shl 16)
        return aes(Cipher.DECRYPT_MODE, sesEnc, iv(0xA5, 0x5A), enc).copyOf(length)
    }

    /** BLE direction: the reader's answer to the card, encrypted and MACed, ending 91 00. */
    fun wrapAnswer(payload: ByteArray): ByteArray {
        ctr++
        val padded = (payload + 0x80.toByte()).let { it.copyOf((it.size + 15) / 16 * 16) }
        val enc = aes(Cipher.ENCRYPT_MODE, sesEnc, iv(0x5A, 0xA5), padded)
        return enc + macT(byteArrayOf(0) + counter() + ti + enc) + hex("9100")
    }

    private fun secureResponse(body: ByteArray): ByteArray {
        ctr++
        val enc = body.copyOf(body.size - 8)
        check(macT(byteArrayOf(0) + counter() + ti + enc).contentEquals(body.copyOfRange(body.size - 8, body.size))) { "response MAC mismatch" }
        return aes(Cipher.DECRYPT_MODE, sesEnc, iv(0x5A, 0xA5), enc)
    }

    private fun ev1Plain(command: ByteArray, enc: ByteArray, length: Int): ByteArray {
        val plain = aes(Cipher.DECRYPT_MODE, sesEnc, cmac(sesEnc, command), enc)
        val data = plain.copyOf(length)
        val crc = (CRC32().apply { update(data + 0.toByte()) }.value xor 0xFFFFFFFFL).toInt()
        check(plain.copyOfRange(length, length + 4).contentEquals(ByteArray(4) { (crc shr (8 * it)).toByte() })) { "CRC mismatch" }
        return data
    }

    private fun send(apdu: ByteArray, expected: Int = 0x9100): ByteArray =
        exchange(apdu).let { (data, status) -> if (status != expected) throw CardStatusException(status) else data }

    private fun exchange(apdu: ByteArray): Pair<ByteArray, Int> {
        val r = transceive(apdu)
        return r.copyOf(r.size - 2) to (((r[r.size - 2].toInt() and 0xFF) shl 8) or (r[r.size - 1].toInt() and 0xFF))
    }

    private fun cmd(ins: Int, data: ByteArray = ByteArray(0)) = byteArrayOf(0x90.toByte(), ins.toByte(), 0, 0) +
        (if (data.isEmpty()) ByteArray(0) else byteArrayOf(data.size.toByte()) + data) + 0.toByte()

    private fun counter() = byteArrayOf(ctr.toByte(), (ctr shr 8).toByte())

    private fun iv(a: Int, b: Int) =
        aes(Cipher.ENCRYPT_MODE, sesEnc, ByteArray(16), byteArrayOf(a.toByte(), b.toByte()) + ti + counter() + ByteArray(8))

    private fun macT(data: ByteArray) = cmac(sesMac, data).filterIndexed { i, _ -> i % 2 == 1 }.toByteArray()

    companion object {
        private val random = SecureRandom()

        fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

        private fun random(size: Int) = ByteArray(size).also { random.nextBytes(it) }

        private fun rotl(b: ByteArray) = b.copyOfRange(1, b.size) + b[0]

        private fun unpad(b: ByteArray) = b.copyOf(b.indexOfLast { it == 0x80.toByte() })

        private fun aes(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
            Cipher.getInstance("AES/CBC/NoPadding").apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(data)

        /** AES-CMAC (RFC 4493). */
        private fun cmac(key: ByteArray, data: ByteArray): ByteArray {
            fun dbl(l: ByteArray) = ByteArray(16) { i ->
                ((l[i].toInt() shl 1) or (if (i < 15) (l[i + 1].toInt() and 0xFF) shr 7 else 0)).toByte()
            }.also { if (l[0] < 0) it[15] = (it[15].toInt() xor 0x87).toByte() }
            val k1 = dbl(aes(Cipher.ENCRYPT_MODE, key, ByteArray(16), ByteArray(16)))
            val whole = data.isNotEmpty() && data.size % 16 == 0
            val m = if (whole) data.copyOf() else (data + 0x80.toByte()).let { it.copyOf((it.size + 15) / 16 * 16) }
            val k = if (whole) k1 else dbl(k1)
            for (i in 0 until 16) m[m.size - 16 + i] = (m[m.size - 16 + i].toInt() xor k[i].toInt()).toByte()
            return aes(Cipher.ENCRYPT_MODE, key, ByteArray(16), m).copyOfRange(m.size - 16, m.size)
        }
    }
}
