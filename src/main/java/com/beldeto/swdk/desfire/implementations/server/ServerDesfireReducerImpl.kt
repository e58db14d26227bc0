/*
 * Runs the server side of a DESFire exchange one request at a time. Each public method parses a
 * hex string and checks the stored command state. It then passes the bytes to the inherited
 * reducer logic and returns the response hex together with the state the caller must send back.
 * processCommand moves the state according to each command's instruction, for example from
 * SELECT_APP to AUTH_PART_1 to AUTH_PART_2 to VERIFY_AUTH_RESPONSE. processAuth's final step moves
 * it to WRITE_DATA, the only state in which encryptData and decryptCommand are accepted.
 */
package com.beldeto.swdk.desfire.implementations.server

import com.beldeto.swdk.desfire.contracts.IServerCommandProcessor
import com.beldeto.swdk.desfire.contracts.IServerDesfireReducer
import com.beldeto.swdk.desfire.implementations.BleDesfireReducerImpl
import com.beldeto.swdk.desfire.internal.apdu.Instruction
import com.beldeto.swdk.desfire.internal.enums.ContinueState
import com.beldeto.swdk.desfire.internal.extensions.hexString
import com.beldeto.swdk.desfire.internal.extensions.commandApdu
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper
import com.beldeto.swdk.desfire.internal.model.desfireCheck
import com.beldeto.swdk.desfire.internal.model.server.CommandState
import com.beldeto.swdk.desfire.internal.model.server.ServerDesfireData
import com.beldeto.swdk.desfire.internal.model.server.ServerResponse

class ServerDesfireReducerImpl() : BleDesfireReducerImpl(), IServerDesfireReducer {
    /**
     * Stays null only with the no-argument constructor; every state check and the saved state read
     * it.
     */
    private var currentData: ServerDesfireData? = null

    constructor(data: ServerDesfireData) : this() {
        currentData = data
        command = ServerDesfireProcessorImpl(data)
        // Supplies one server auth entry with the same app id and optional transport key as the
        // processor's own auth data.
        desfireDataGetter = {
            val appId = data.appId
            val key = if (data.transportKeyNum != null) Pair(data.transportKeyNum, data.transportKeyValue!!) else null
            listOf(DesfireDataWrapper.server(appId, key))
        }
        // Only a hand-over in AUTH_PART_2 resumes as ContinueState.Auth; every other state,
        // VERIFY_AUTH_RESPONSE included, starts with ContinueState.None.
        continueState =
            when(data.nextState){
                CommandState.AUTH_PART_2 -> ContinueState.Auth
                else -> ContinueState.None
            }
    }

    override fun processAuth(apduHexStr: String): ServerResponse {
        desfireCheck(currentData?.nextState != CommandState.UNKNOWN, DESFireError.ProcessAuthenticate("Wrong state"))
        // Spaces are stripped and each two characters are read as one hex byte: "90 AF" gives
        // 0x90, 0xAF, and "FF" becomes -1 as a signed byte. A non-hex pair throws
        // NumberFormatException.
        val data = apduHexStr.replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        // The card's answer to the last auth step completes authentication and unlocks writing
        val isFinalAuth = currentData?.nextState == CommandState.VERIFY_AUTH_RESPONSE
        if (isFinalAuth) {
            val response = processResponse(data)
            // The state moves only after processResponse returns, so the data sent back carries
            // WRITE_DATA and the session trimmed for writing.
            currentData = currentData?.copy(nextState = CommandState.WRITE_DATA)
            return getResponseData(response)
        }
        // Earlier auth steps go through the overridden processCommand, which advances the state
        // from the command's instruction.
        return getResponseData(processCommand(data))
    }

    override fun encryptData(data: String): ServerResponse {
        desfireCheck(currentData?.nextState == CommandState.WRITE_DATA, DESFireError.EncryptData("Wrong state"))
        val dataBytes = data.replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        // The state stays WRITE_DATA, so further encrypt and decrypt calls stay allowed.
        return getResponseData(responseCommand(dataBytes))
    }

    override fun decryptCommand(apduHexStr: String): ServerResponse {
        desfireCheck(currentData?.nextState == CommandState.WRITE_DATA, DESFireError.DecryptData("Wrong state"))
        val data = apduHexStr.replace(" ", "").chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        return getResponseData(processResponse(data))
    }

    override fun processCommand(apdu: ByteArray): ByteArray {
        desfireCheck(currentData?.nextState != CommandState.UNKNOWN, DESFireError.ProcessCommand("Wrong state"))

        val cmdApdu = apdu.commandApdu()
        // A null result from commandApdu also falls to UNKNOWN; the EV1 and EV2 variants of a
        // command lead to the same state.
        val nextState = when(cmdApdu?.ins){
            Instruction.GET_CARD_UID -> CommandState.SELECT_APP
            Instruction.SELECT_APPLICATION -> CommandState.AUTH_PART_1
            Instruction.EV2_AUTHENTICATE, Instruction.EV1_AUTHENTICATE -> CommandState.AUTH_PART_2
            Instruction.ADDITIONAL_FRAME -> CommandState.VERIFY_AUTH_RESPONSE
            Instruction.EV2_WRITE_DATA, Instruction.EV1_WRITE_DATA -> CommandState.WRITE_DATA
            else -> CommandState.UNKNOWN
        }
        desfireCheck(nextState != CommandState.UNKNOWN, DESFireError.ProcessCommand("Next state invalid"))
        // The new state is stored before the base call runs, so the saved data already reflects
        // the command being sent.
        currentData = currentData?.copy(nextState = nextState)
        return super.processCommand(apdu)
    }

    private fun getResponseData(apdu: ByteArray): ServerResponse {
        return ServerResponse(getSavedInstanceData(), apdu.hexString())
    }

    // State the server has to hand back on the next call
    private fun getSavedInstanceData(): ServerDesfireData? =
        when (currentData?.nextState) {
            // Early states hand back the whole current data, keeping appId and the transport key.
            // Later states keep only the state and the session trimmed for it. UNKNOWN or missing
            // data yields null.
            CommandState.AUTH_PART_1, CommandState.SELECT_APP, CommandState.GET_UID -> currentData
            // The cast relies on command being the ServerDesfireProcessorImpl set by the data
            // constructor.
            CommandState.AUTH_PART_2 -> ServerDesfireData(nextState = CommandState.AUTH_PART_2, sessionData = (command as IServerCommandProcessor).getSessionData(CommandState.AUTH_PART_2))
            CommandState.VERIFY_AUTH_RESPONSE -> ServerDesfireData(nextState = CommandState.VERIFY_AUTH_RESPONSE, sessionData = (command as IServerCommandProcessor).getSessionData(CommandState.VERIFY_AUTH_RESPONSE))
            CommandState.WRITE_DATA -> ServerDesfireData(nextState = CommandState.WRITE_DATA, sessionData = (command as IServerCommandProcessor).getSessionData(CommandState.WRITE_DATA))
            else -> null
        }
}
