/*
 * Feeds raw command APDUs through the applet made from a PivAndWindowHelloCardData and splits each
 * answer into data and the trailing two status bytes. The main test walks through four commands in
 * order. These are select, GET DATA for the CHUID, GET DATA for a certificate too long for one
 * answer (read back with GET RESPONSE), and GENERAL AUTHENTICATE, whose P1 and P2 must reach
 * genAuthEvent. The other tests check an unknown AID, the outgoing range of APDU and a two-byte
 * TLV length.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

import com.beldeto.swdk.auth.v2.entities.utils.HexUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class PivAppletTest {
    /**
     * 600 bytes make the certificate object longer than one response, so chaining is needed.
     */
    private val cert = ByteArray(600) { (it * 7).toByte() }
    private val events = mutableListOf<Pair<Byte, Byte>>()
    private val piv = PIVData().apply {
        chuid = HexUtil.decode("3019D4E739DA739CED39CE739D836858210842108421C84210C3EB34")
        userAuthPair = KeyPair(RSAPublicKey(object : X509CertificateDelegate {
            override fun getEncoded() = cert
        }), null)
        genAuthEvent = { p1, p2 -> events += p1 to p2 }
    }
    private val applet = PivAndWindowHelloCardData().apply { pivCardData = piv }.toApplet()

    private fun send(hex: String) = applet.process(HexUtil.decode(hex))!!
    /**
     * Upper-cased so status words compare with literals such as "9000".
     */
    private fun sw(r: ByteArray) = HexUtil.encode(r.copyOfRange(r.size - 2, r.size)).uppercase()
    private fun data(r: ByteArray) = r.copyOfRange(0, r.size - 2)

    @Test
    fun selectGetDataChainedAndGenAuth() {
        val select = send("00A4040009A0000003080000100000")
        assertEquals("9000", sw(select))
        assertEquals(0x61, data(select)[0].toInt())

        val chuid = send("00CB3FFF055C035FC10200")
        assertEquals("9000", sw(chuid))
        assertArrayEquals(byteArrayOf(0x53, piv.chuid!!.size.toByte()) + piv.chuid!!, data(chuid))

        // The certificate object is longer than one response: 61xx, then GET RESPONSE until 9000.
        var r = send("00CB3FFF055C035FC10500")
        var out = data(r)
        while (sw(r).startsWith("61")) {
            r = send("00C0000000")
            out += data(r)
        }
        assertEquals("9000", sw(r))
        val expected = piv.getCertData(piv.userAuthPair)
        // The expected wrapping is tag 53, then 82 and two length bytes, high byte first, before
        // the certificate data.
        assertArrayEquals(byteArrayOf(0x53, 0x82.toByte(), (expected.size shr 8).toByte(), expected.size.toByte()) + expected, out)

        assertEquals("9000", sw(send("00870A9A047C028100")))
        assertEquals(listOf(0x0A.toByte() to 0x9A.toByte()), events)
    }

    @Test
    fun unknownAidIsNotFound() {
        assertEquals("6A82", sw(send("00A4040009A0000003080000200000")))
    }

    @Test
    fun outgoingDataIsTheRangeSent() {
        val apdu = APDU.getCurrentAPDU()
        apdu.setIncomingAndReceive(HexUtil.decode("00112233445566"))
        // Takes offset 2 and length 3 of the incoming buffer, giving the bytes 22 33 44.
        apdu.setOutgoingAndSend(2, 3)
        assertEquals("223344", HexUtil.encode(apdu.getOutgoingData()).uppercase())
        apdu.sendBytes(4, 1)
        apdu.sendBytesLong(byteArrayOf(7, 8), 0, 2)
        assertArrayEquals(byteArrayOf(7, 8), apdu.getOutgoingData())
    }

    @Test
    fun twoByteTlvLengthIsFollowedByTheData() {
        val tlv = TLVObject().apply { readTagLen(HexUtil.decode("5382000201020304"), 0, 0) }
        // The byte 82 says two length bytes follow, 00 02, so the length is 2 and the data starts
        // at offset 4.
        assertEquals(2 to 4, tlv.m_sDataLen.toInt() to tlv.m_sDataOffset.toInt())
    }
}
