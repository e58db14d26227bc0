package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PIVData : ICardData {
    override val secureOta: Boolean = true
    override fun toApplet(): Applet {
        return PivApplet(this)
    }

    var userAuthPair: KeyPair? = null
    var cardAuthPair: KeyPair? = null
    var digitureSignPair: KeyPair? = null
    var encryptionPair: KeyPair? = null

    var chuid: ByteArray? = null

    var pinVerifier: IPINVerifier? = null

    var genAuthEvent: ((bData: Byte, bP2: Byte) -> Unit)? = null


    /**
     * A null pair gives an empty array. Otherwise three TLVs are written in order: 0x70, 0x71,
     * 0xFE. If getCert() is null, 0x70 is still written, with length 0.
     */
    fun getCertData(pair: KeyPair?): ByteArray {
        if (pair == null) {
            return byteArrayOf()
        }
        var abBuf = byteArrayOf()
        abBuf += createBerTlv(
            0x70,
            (pair.getCert()?.getEncoded())
        ) // TLV Certificate data = 0x70 encoded cert
        abBuf += createBerTlv(
            0x71,
            byteArrayOf(0)
        ) // TLV CertInfo = 0x71 '00' Cert not compressed
        abBuf += createBerTlv(
            0xfe,
            null
        ) // LRC error detection field = FE, not used
        return abBuf
    }

    /**
     * Builds a fixed capability container with tags running F0 to FE in ascending order. Nothing
     * here depends on instance state, so every call returns the same bytes.
     */
    fun getCardCapability(): ByteArray {
        var abBuf = byteArrayOf()
        // TLV 1 : RID( Application ID Identifier) - (0XA0 0x00 0x00 0x03 0x08) followed by the card identifier bytes
        abBuf += createBerTlv(
            0xf0, byteArrayOf(
                0xA0.toByte(),
                0x00,
                0x00.toByte(),
                0x03,
                0x08,
                0x01,
                0x02,
                0x01,
                0x08,
                0x33,
                0x38,
                0x46,
                0x43,
                0x30,
                0x39,
                0x00,
                0x00,
                0x00,
                0x00
            )
        )
        abBuf += createBerTlv(
            0xf1, byteArrayOf(0x21)
        )
        // TLV 2 : Configuration bitmap - 0x21
        abBuf += createBerTlv(0xf2, byteArrayOf(0x21))
        // TLV 3 : Data Model bitmap - empty
        abBuf += createBerTlv(0xf3, null)
        // TLV 4 : Interface Type (isContact or contactless) 0x00
        abBuf += createBerTlv(0xf4, byteArrayOf(0x00))
        // TLV 5 : PIN Policy bitmap - 0x10
        abBuf += createBerTlv(0xf5, byteArrayOf(0x10))
        // TLV 6 : Cryptic Algorithms Identifiers - 0x00
        abBuf += createBerTlv(
            0xf6, byteArrayOf(
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            )
        )
        abBuf += createBerTlv(0xf7, null)
        abBuf += createBerTlv(0xfa, null)
        // TLV 9 :  Number of bytes available for the "Retired Key and Certificate" area - empty
        abBuf += createBerTlv(0xfb, null)
        //TLV 10 :    Maximum Number of Certificates - empty
        abBuf += createBerTlv(0xfc, null)
        //TLV 11 :    Maximum Number of Key References - empty
        abBuf += createBerTlv(0xfd, null)
        //LRC for errors detection - not mandatory
        abBuf += createBerTlv(0xfe, null)
        return abBuf
    }

    /**
     * Writes one tag byte, so tag must fit in a byte. A null value writes length 0 and no value
     * bytes. For lengths under 65536 the length uses the short form, 0x81 form or 0x82 form.
     * Example: a 300-byte value gives the tag, then 82 01 2C, then the 300 bytes.
     */
    private fun createBerTlv(tag: Int, value: ByteArray?): ByteArray {
        var buf = byteArrayOf(tag.toByte())
        if (value == null) {
            buf += 0
            return buf
        }
        val len = value.size
        if (len < 0x80) {
            buf += len.toByte()
        } else if (len < 256) {
            buf += 0x81.toByte()
            buf += len.toByte()
        } else if (len < 65536) {
            buf += 0x82.toByte()
            buf += (len shr 8 and 0xFF).toByte()
            buf += (len and 0xFF).toByte()
        }
        buf += value
        return buf
    }
}
