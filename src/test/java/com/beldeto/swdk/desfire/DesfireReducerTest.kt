/*
 * Runs the DESFire card emulation against DesfireReaderStub playing the reader. IDesfireReducer
 * answers NFC commands for the card, and IBleDesfireReducer handles the phone's BLE direction.
 * IServerDesfireReducer handles the same exchange as separate stateless calls. The card's data
 * comes from a lookup keyed by credential system id. Each test collects the delegate callbacks in
 * events and checks them in order, from service select through connect to success or error.
 */
package com.beldeto.swdk.desfire

import com.beldeto.swdk.desfire.contracts.IBleDesfireReducer
import com.beldeto.swdk.desfire.contracts.IDesfireDelegate
import com.beldeto.swdk.desfire.contracts.IDesfireReducer
import com.beldeto.swdk.desfire.contracts.IServerDesfireReducer
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper
import com.beldeto.swdk.desfire.internal.model.server.ServerDesfireData
import com.beldeto.swdk.desfire.internal.model.server.ServerResponse
import com.beldeto.swdk.desfire.models.ResponseApdu
import com.beldeto.swdk.desfire.models.TransactionInfo
import com.beldeto.swdk.desfire.stub.DesfireReaderStub
import com.beldeto.swdk.desfire.stub.DesfireReaderStub.Companion.hex
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.Base64

class DesfireReducerTest {
    private val key = hex("00112233445566778899AABBCCDDEEFF")
    private val uid = hex("04A1B2C3D4E5F6")
    private val aid = hex("F48EF1")
    private val file = ByteArray(40) { it.toByte() } // EV1 sends it in two frames
    private val events = mutableListOf<String>()
    private val delegate = object : IDesfireDelegate {
        override fun onSuccess(info: TransactionInfo) { events += "success ${info.successCount} ${info.credentialId}" }
        override fun onError(info: TransactionInfo) { events += "error ${info.error}" }
        override fun onConnected(info: TransactionInfo) { events += "connected ${info.id} ${info.credentialSystemId} ${info.sensorName}" }
        override fun onClosed() {}
        override fun onSelectService() { events += "select" }
    }
    /**
     * The lookup returns data only for id 0x01020304 and an empty list for any other id. The
     * connect steps select this id, which the connected event reports as 16909060.
     */
    private val card = IDesfireReducer.create(uid, { csId ->
        if (csId != 0x01020304L) emptyList() else listOf(
            DesfireDataWrapper.single(77, "F48EF1", listOf(0 to "00112233445566778899AABBCCDDEEFF"),
                listOf(1 to Base64.getEncoder().encodeToString(file))))
    }, delegate)

    /**
     * Runs service select, then credential system select (serial, transaction id, door name), then
     * application select. readerKey lets a test supply a key the card does not hold.
     */
    private fun connect(readerKey: ByteArray = key) = DesfireReaderStub(readerKey, 0, card::processCommand).apply {
        selectService()
        selectCredentialSystem(hex("0102030405060708"), hex("0000000000000009"), "Door")
        selectApplication(aid)
    }

    private fun transaction(ev2: Boolean) {
        val reader = connect()
        if (ev2) reader.authenticateEv2() else reader.authenticateEv1()
        assertArrayEquals(uid, reader.getCardUid())
        assertArrayEquals(file, reader.readData(1, file.size))
        // The second field of the connected event, 9, is the last byte of the transaction id.
        // success only appears after the whole 40-byte file has been read.
        assertEquals(listOf("select", "connected 9 16909060 Door", "success 1 77"), events)
    }

    @Test fun ev2Transaction() = transaction(ev2 = true)

    @Test fun ev1Transaction() = transaction(ev2 = false)

    /**
     * A second session on the same card must again end in one success with count 1, so nothing
     * left over from the first session counts.
     */
    @Test fun nextTransactionSucceedsOnlyAfterItsRead() {
        transaction(ev2 = true)
        events.clear()
        transaction(ev2 = true)
    }

    @Test fun shortCredentialSystemSelectIsOneError() {
        val reader = DesfireReaderStub(key, 0, card::processCommand).apply { selectService() }
        assertEquals(0x917E, assertThrows(DesfireReaderStub.CardStatusException::class.java) {
            // With the one-byte door name "D" the card refuses the select with 917E. It reports a
            // single error and no connected event.
            reader.selectCredentialSystem(hex("0102030405060708"), hex("0000000000000009"), "D")
        }.status)
        assertEquals(listOf("select", "error 917e"), events)
    }

    @Test fun wrongKeyIsRefused() {
        // The reader holds the card key with its bytes reversed, so the card rejects its
        // authentication answer with 91AE.
        val reader = connect(hex("FFEEDDCCBBAA99887766554433221100"))
        assertEquals(0x91AE, assertThrows(DesfireReaderStub.CardStatusException::class.java) { reader.authenticateEv2() }.status)
        assertEquals("error 91ae", events.last())
    }

    @Test fun unknownInstructionIsNotSupported() {
        assertArrayEquals(hex("911C"), card.processCommand(hex("906F000000")))
    }

    @Test fun responseIsNotEqualToNullOrAnotherType() {
        assertNotEquals(ResponseApdu(hex("9100")), null)
        assertNotEquals(ResponseApdu(hex("9100")), "9100")
    }

    /**
     * After EV2 authentication both directions are checked: the phone decrypts wrapAnswer, and the
     * reader unwraps responseCommand. Incrementing the first byte of a wrapped answer makes
     * processResponse return 911E instead of data.
     */
    @Test fun bleExchange() {
        val phone = IBleDesfireReducer.create(uid) { BleDesfireData(77, "F48EF1", 0, "00112233445566778899AABBCCDDEEFF") }
        phone.selectCredentialSystem(0x01020304L)
        val reader = DesfireReaderStub(key, 0, phone::processCommand).apply { selectApplication(aid); authenticateEv2() }
        assertArrayEquals(hex("9000"), phone.processResponse(reader.wrapAnswer(hex("9000"))))
        assertArrayEquals(hex("0A0B0C"), reader.unwrapCommand(phone.responseCommand(hex("0A0B0C"))))
        val answer = reader.wrapAnswer(hex("112233"))
        assertArrayEquals(hex("112233"), phone.processResponse(answer))
        answer[0] = (answer[0] + 1).toByte()
        assertArrayEquals(hex("911E"), phone.processResponse(answer))
    }

    /**
     * Each call builds a fresh reducer from the state saved by the previous response, so the
     * session must survive the round trip through savedInstanceObject.
     */
    @Test fun serverFlowWithStateSavedBetweenCalls() {
        var state = ServerDesfireData("04A1B2C3D4E5F6", "F48EF1", 0, "00112233445566778899AABBCCDDEEFF")
        fun call(step: IServerDesfireReducer.() -> ServerResponse): ByteArray {
            val response = IServerDesfireReducer.create(state).step()
            state = ServerDesfireData.fromByteArray(response.savedInstanceObject!!.toByteArray())
            return hex(response.apdu)
        }
        fun ByteArray.hexText() = joinToString("") { "%02X".format(it) }
        // The reader's transceive also goes through call, so each authentication step saves and
        // reloads state too.
        val reader = DesfireReaderStub(key, 0) { apdu -> call { processAuth(apdu.hexText()) } }
        // Command 51 before authentication returns the plain UID followed by 9100.
        assertArrayEquals(uid + hex("9100"), call { processAuth("9051000000") })
        reader.selectApplication(aid)
        reader.authenticateEv2()
        assertArrayEquals(hex("9000"), call { processAuth(reader.wrapAnswer(hex("9000")).hexText()) })
        assertArrayEquals(hex("0A0B0C"), reader.unwrapCommand(call { encryptData("0A0B0C") }))
        assertArrayEquals(hex("112233"), call { decryptCommand(reader.wrapAnswer(hex("112233")).hexText()) })
    }
}
