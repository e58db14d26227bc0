/*
 * Routes DESFire command APDUs from a reader to a command processor and turns the results into
 * response bytes and delegate callbacks. processCommand decodes each APDU and picks a handler by
 * instruction. For ADDITIONAL_FRAME it picks the handler by the continueState left by the previous
 * authenticate, read or write. Selecting a credential system parses serial, transaction ID and
 * name into transactionInfo, loads matching data once through desfireDataGetter and hands it to
 * the processor. Most responses pass through notifyResponse, which updates transactionInfo and
 * reports success or error, and close resets the shared state for the next session.
 */
package com.beldeto.swdk.desfire.implementations

import com.beldeto.swdk.desfire.contracts.IDesfireCommandProcessor
import com.beldeto.swdk.desfire.contracts.IDesfireDelegate
import com.beldeto.swdk.desfire.contracts.IDesfireReducer
import com.beldeto.swdk.desfire.internal.apdu.Apdu
import com.beldeto.swdk.desfire.internal.apdu.Instruction
import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.desfire.internal.enums.ContinueState
import com.beldeto.swdk.desfire.internal.extensions.bytesToLong
import com.beldeto.swdk.desfire.internal.extensions.commandApdu
import com.beldeto.swdk.desfire.internal.extensions.asText
import com.beldeto.swdk.desfire.internal.extensions.hexString
import com.beldeto.swdk.desfire.internal.extensions.responseApdu
import com.beldeto.swdk.desfire.internal.extensions.sliceArrays
import com.beldeto.swdk.desfire.internal.extensions.take
import com.beldeto.swdk.desfire.internal.extensions.takeLast
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper
import com.beldeto.swdk.desfire.logger.DesfireLogger
import com.beldeto.swdk.desfire.models.CommandApdu
import com.beldeto.swdk.desfire.models.ResponseApdu
import com.beldeto.swdk.desfire.models.TransactionInfo

/**
 * The no-argument constructor leaves command and desfireDataGetter unassigned, so using it alone
 * makes processCommand throw UninitializedPropertyAccessException.
 */
open class DesfireReducerImpl() : IDesfireReducer {
    @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
    companion object {
        private const val MAJOR_SIZE = 4
        private const val TRANSACTION_ID_SIZE = 8
        private const val SERIAL_SIZE = 8
        private const val MAX_AID_SIZE = 4
        /**
         * Equals 4 + 8 + 6 = 18, so a minimal payload leaves 2 name bytes after the 16 serial and
         * transaction ID bytes.
         */
        private const val MIN_SERIAL_AND_DOOR_NAME_SIZE = MAJOR_SIZE + SERIAL_SIZE + 6
        private const val REMAINING_SIZE = Int.MAX_VALUE

        /**
         * Builds the reducer with the three-argument constructor, which assigns every lateinit
         * field.
         */
        fun create(
            uid: ByteArray,
            desfireDataGetter: (Long) -> List<DesfireDataWrapper>?,
            delegate: IDesfireDelegate?,
        ): IDesfireReducer = DesfireReducerImpl(uid, desfireDataGetter, delegate)
    }

    internal lateinit var command: IDesfireCommandProcessor
    protected lateinit var desfireDataGetter: (Long) -> List<DesfireDataWrapper>?
    protected var selectedData: List<DesfireDataWrapper>? = null
    /**
     * Decides which handler an ADDITIONAL_FRAME goes to. Authenticate, read and write set it,
     * while select application, connect and close clear it.
     */
    internal var continueState: ContinueState = ContinueState.None
    protected var transactionInfo = TransactionInfo(-1L)
    protected var delegate: IDesfireDelegate? = null

    constructor(
        uid: ByteArray,
        desfireDataGetter: (Long) -> List<DesfireDataWrapper>?,
        delegate: IDesfireDelegate?,
    ) : this() {
        command = DesfireCommandProcessorImpl(uid)
        this.desfireDataGetter = desfireDataGetter
        this.delegate = delegate
    }

    override fun processCommand(apdu: ByteArray): ByteArray {
        val cmd = apdu.commandApdu()
        cmd?.data?.let {
            // Only the last two data bytes reach the log, or fewer if the data is shorter.
            val value = if (it.size >= 2) it.takeLast(2).hexString
            else it.hexString
            DesfireLogger.d(this, "<== Ins: ${cmd.ins}, Data: **$value")
        }
        // Clears the previous error so a callback for this command never carries an older one.
        transactionInfo = transactionInfo.copy(error = null)
        // A null decode falls into the else branch and answers CMD_NOT_SUPPORTED.
        val res = when (cmd?.ins) {
            Instruction.SELECT_APPLICATION -> {
                continueState = ContinueState.None
                selectApplication(cmd)
            }

            Instruction.EV1_AUTHENTICATE, Instruction.EV2_AUTHENTICATE -> {
                command.authenticatePart1(cmd).also {
                    continueState = ContinueState.Auth
                }
            }

            Instruction.GET_CARD_UID -> {
                command.getDeviceUid(cmd)
            }

            Instruction.ADDITIONAL_FRAME -> {
                when (continueState) {
                    ContinueState.None -> {
                        // An ADDITIONAL_FRAME with no pending operation throws instead of
                        // answering with a status word.
                        throw NotImplementedError()
                    }

                    ContinueState.Auth -> {
                        // These branches return early, so they call notifyResponse themselves
                        // instead of reaching the shared call below.
                        return command.authenticatePart2(cmd).also { notifyResponse(it) }.bytes
                    }

                    ContinueState.Read -> {
                        return command.readData(cmd).also { notifyResponse(it) }.bytes
                    }

                    ContinueState.Write -> {
                        return command.writeData(cmd).also { notifyResponse(it) }.bytes
                    }
                }
            }

            Instruction.EV1_READ_DATA, Instruction.EV2_READ_DATA -> {
                command.readData(cmd).also { continueState = ContinueState.Read }
            }

            Instruction.EV1_WRITE_DATA, Instruction.EV2_WRITE_DATA -> {
                command.writeData(cmd).also { continueState = ContinueState.Write }
            }

            Instruction.CONNECT -> {
                // A reader's select starts a new transaction, with no read pending.
                continueState = ContinueState.None
                delegate?.onSelectService()
                command.connect()
            }

            else -> Sw2.CMD_NOT_SUPPORTED.responseApdu()
        }

        notifyResponse(res)
        return res.bytes
    }

    override fun close() {
        command.close()
        delegate?.onClosed()
        selectedData = null
        continueState = ContinueState.None
        transactionInfo = TransactionInfo(-1L)
    }

    /**
     * Data of up to 4 bytes is treated as an application ID; for example, a 3-byte AID goes to
     * selectApp, while an 18-byte payload goes to selectCredentialSystem.
     */
    private fun selectApplication(cmd: CommandApdu): ResponseApdu = if (cmd.data.size <= MAX_AID_SIZE) {
        // Loads data for the current credential system if none is loaded yet, before the processor
        // selects the application.
        selectDESFireData(transactionInfo.credentialSystemId)
        command.selectApp(cmd).also {
            if (it.sw2 == Sw2.SUCCESS) {
                transactionInfo = transactionInfo.copy(
                    credentialId = it.extra as? Long ?: -1L
                )
            }
        }
    } else {
        selectCredentialSystem(cmd)
    }

    private fun selectCredentialSystem(cmd: CommandApdu): ResponseApdu {
        // Payloads shorter than 18 bytes are rejected before slicing; notifyResponse reports it.
        if (cmd.nc < MIN_SERIAL_AND_DOOR_NAME_SIZE) {
            return Sw2.LENGTH_ERROR.responseApdu()
        }
        // Forces selectDESFireData to fetch again for the new credential system.
        selectedData = null
        // Splits the data into 8 serial bytes, 8 transaction ID bytes and the rest as the
        // name; for example, 22 bytes give 8, 8 and 6.
        val (serial, transactionId, sensorName) = cmd.data.sliceArrays(
            SERIAL_SIZE, TRANSACTION_ID_SIZE, REMAINING_SIZE
        )
        transactionInfo = TransactionInfo(
            transactionId.bytesToLong(),
            serial.hexString,
            sensorName.asText,
            serial.take(MAJOR_SIZE).bytesToLong(),
        )
        return selectDESFireData(transactionInfo.credentialSystemId)
    }

    private fun selectDESFireData(credentialSystemId: Long): ResponseApdu {
        // The fetch and onConnected run once per selection, and a repeated select with data loaded
        // just returns SUCCESS.
        if (selectedData == null) {
            // When the getter returns null, selectedData stays null, so a later select tries
            // again.
            selectedData = desfireDataGetter(credentialSystemId) ?: return Sw2.AID_NOT_FOUND.responseApdu()
            transactionInfo =
                transactionInfo.copy(credentialId = selectedData?.firstOrNull()?.credentialId ?: -1L)
            command.setData(selectedData!!)
            delegate?.onConnected(transactionInfo)
        }
        return Sw2.SUCCESS.responseApdu()
    }

    private fun notifyResponse(res: Apdu) { // delegate apis
        // Only ResponseApdu values update transactionInfo or reach the delegate.
        if (res !is ResponseApdu) return
        DesfireLogger.d(this, "==> sw2 = ${res.sw2.name}, continue state = $continueState")
        when {
            // Intermediate frames and NOT_ALLOW_REQUEST_CMD produce no callback, and SUCCESS
            // outside a read also reports nothing.
            res.sw2 == Sw2.ADDITIONAL_FRAME || res.sw2 == Sw2.NOT_ALLOW_REQUEST_CMD -> {}
            res.sw2 == Sw2.SUCCESS && continueState == ContinueState.Read -> {
                transactionInfo =
                    transactionInfo.copy(successCount = transactionInfo.successCount.plus(1), error = null)
                delegate?.onSuccess(transactionInfo)
            }

            // Without a delegate, errors are only logged and error is left unset.
            res.sw2 != Sw2.SUCCESS -> if (delegate == null) {
                DesfireLogger.d(this, "Error = ${res.sw2}")
            } else {
                // The full response bytes, status word included, are stored as hex for onError.
                transactionInfo = transactionInfo.copy(error = res.bytes.hexString)
                delegate?.onError(transactionInfo)
            }
        }
    }
}
