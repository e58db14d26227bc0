/*
 * Bridges a DESFire authentication service and a framed BLE exchanger. Commands read from the
 * framing exchanger pass through the DESFire service before callers see them, and outgoing
 * responses are wrapped by it before being sent. validate must run first, because it creates the
 * DESFire service from the first 4 bytes of its input. Until then readCommandApdu and
 * sendResponseApdu throw through the desfireBle getter. validate then runs a fixed sequence of
 * init, select app and two auth steps, and returns whether the last processed reply is 90 00.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.auth.v2.DesfireServiceManager
import com.beldeto.swdk.auth.v2.contracts.desfire.IBleDesfireAuthService
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IApduDataExchanger
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.desfire.internal.extensions.bytesToLong
import com.beldeto.swdk.desfire.internal.extensions.responseApdu
import com.beldeto.swdk.desfire.internal.extensions.sliceArrays
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.utils.extensions.ByteArrayExt
import com.beldeto.swdk.utils.logs.Log

internal class SabreDesfireExchangerService(
    val aesExchangerService: SabreAesExchangerService
) : IApduDataExchanger {

    /**
     * Null until validate assigns it, and each validate call replaces it; stopService closes
     * whatever instance is held.
     */
    private var _desfireBle: IBleDesfireAuthService? = null

    /**
     * Fails with IllegalStateException through error() whenever validate has not yet created the
     * service.
     */
    private val desfireBle: IBleDesfireAuthService
        get() = _desfireBle ?: error("IBleDesfireAuthService is null")

    /**
     * Read once from aesExchangerService when this object is constructed.
     */
    private val exchanger: SabreFramingExchangerService = aesExchangerService.framingExchanger

    override suspend fun readCommandApdu(timeoutMs: Long): ByteArray {
        // readCommandBefore throws on a null read, so a missing command never reaches
        // processResponse.
        return desfireBle.processResponse(readCommandBefore(timeoutMs))
    }

    @Throws(DESFireError.InvalidCommand::class)
    override suspend fun sendResponseApdu(responseApdu: ByteArray, timeoutMs: Long): Boolean {
        // The caller's APDU is wrapped by the DESFire service first; the returned boolean comes
        // only from the framing exchanger's send.
        val resultCommand = desfireBle.wrapWriteCmdApdu(responseApdu)
        return exchanger.sendResponseApdu(resultCommand)
    }

    /**
     * Validate : read 4 byte sgkid + init + select app + auth p1 + auth p2 -> auth p2 success
     */
    suspend fun validate(responseApdu: ByteArray, timeoutMs: Long): Boolean {
        // Splits at offset 4: the leading bytes become the credential system id and the remainder
        // is the init command answered below.
        val (sgkIdBytes, cmdApdu) = responseApdu.sliceArrays(4, Int.MAX_VALUE)

        _desfireBle = DesfireServiceManager.get.createBleDESFire(
            uuid = exchanger.uuid,
            credentialSystemId = sgkIdBytes.bytesToLong()
        )

        // Send init command
        Log.d(this, "init = ${ByteArrayExt.toHexString(cmdApdu)}", exchanger.uuid)

        // Any step whose processed status fails makes sendResponseApduBefore throw ErrorDetailV2,
        // so validate stops at the first bad step.
        sendResponseApduBefore(cmdApdu)
        // select app
        var command = readCommandBefore(timeoutMs)
        Log.d(this, "selectAppCmd = ${ByteArrayExt.toHexString(command)}", exchanger.uuid)
        sendResponseApduBefore(command)
        // List request of Auth1
        Log.d(this, "Auth P1 =====================", exchanger.uuid)
        // Each auth step reads the peer's next command and answers it, so the order read then
        // answer must hold for every step.
        command = readCommandBefore(timeoutMs)
        sendResponseApduBefore(command)
        // List request  would send validated auth p2
        Log.d(this, "Auth P2 =====================", exchanger.uuid)
        command = readCommandBefore(timeoutMs)
        sendResponseApduBefore(command)
        // Auth2 is good or not ?
        command = readCommandBefore(timeoutMs)
        // The last command is not answered; it is only decoded, and its result decides the
        // returned boolean.
        val validateAuth2Bytes = desfireBle.processResponse(command)
        Log.d(
            this,
            "Auth P2 validate ${ByteArrayExt.toHexString(validateAuth2Bytes)} =====================",
            exchanger.uuid
        )

        // Success status word 90 00
        return validateAuth2Bytes.contentEquals(byteArrayOf(0x90.toByte(), 0x00))
    }

    /**
     * Nếu read command nil --> Lỗi connect
     */
    private suspend fun readCommandBefore(timeoutMs: Long): ByteArray {
        val cmd = exchanger.readCommandApdu(timeoutMs)
        // A null read is treated as a broken secure channel and ends the flow with a plain
        // Exception.
        if (cmd == null) {
            val msg = "Secure channel error: + command == null"
            Log.d(this, msg.ifEmpty { "readCommandApdu error" }, exchanger.uuid)
            throw Exception(msg)
        }
        return cmd
    }

    /**
     * Xử lý data trước khi gửi response apdu
     */
    private suspend fun sendResponseApduBefore(cmdApdu: ByteArray) {
        val processResponseCommand = desfireBle.processCommand(cmdApdu)
        // The status is checked before sending, so a failing response is never sent to the peer.
        validateResponse(processResponseCommand)
        exchanger.sendResponseApdu(processResponseCommand)
    }


    /**
     * Response validate
     */
    private fun validateResponse(apdu: ByteArray) {
        // An APDU that cannot be parsed and one with a failing sw2 raise the same ErrorDetailV2,
        // which carries the APDU as hex.
        val resp = responseApdu(apdu)
            ?: throw ErrorDetailV2(message = "Desfire: internal error = ${ByteArrayExt.toHexString(apdu)}")
        val sw2 = resp.sw2

        Log.d(this, "response apdu sw2 = $sw2", exchanger.uuid)

        if (!Sw2.isSuccess(sw2)) {
            throw ErrorDetailV2(message = "Desfire: internal error = ${ByteArrayExt.toHexString(apdu)}")
        }
    }

    /**
     * Start service
     */
    override suspend fun startService(): Boolean {
        return true
    }

    /**
     * Stop service
     */
    override suspend fun stopService() {
        exchanger.stopService()
        // The safe call skips closing when validate never ran.
        _desfireBle?.close()
    }

    /**
     * Send init package
     */
    override suspend fun sendInitPackage(initPackage: ByteArray): Boolean {
        return exchanger.sendInitPackage(initPackage)
    }

    /**
     * Does nothing
     */
    override fun runCoroutine(action: suspend () -> Unit) = Unit

    override fun getCurrentDataService(): ISabreDataService? {
        return exchanger.getDataService()
    }


}
