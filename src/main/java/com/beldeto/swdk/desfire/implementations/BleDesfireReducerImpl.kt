/*
 * Adapts the generic DESFire reducer to a BLE link. It wires a command processor for the given UID
 * and turns a per-credential-system lookup into the list form the base reducer uses. Outgoing
 * payloads are wrapped as EV2 write commands, and incoming responses are status-checked before
 * their data goes to the command processor.
 */
package com.beldeto.swdk.desfire.implementations

import com.beldeto.swdk.desfire.contracts.IBleDesfireReducer
import com.beldeto.swdk.desfire.internal.apdu.Instruction
import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.desfire.internal.extensions.cmd7816
import com.beldeto.swdk.desfire.internal.extensions.responseApdu
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import com.beldeto.swdk.desfire.internal.model.DESFireError

/**
 * Reducer for a DESFire card served over BLE, where each credential system id maps to at most one
 * data set.
 */
open class BleDesfireReducerImpl constructor() :
    DesfireReducerImpl(), IBleDesfireReducer {
    constructor(
        uid: ByteArray,
        dataGetter: (credentialSystemId: Long) -> BleDesfireData?
    ) : this() {
        command = DesfireCommandProcessorImpl(uid)
        // A lookup that returns null stays null rather than becoming an empty list, and a found
        // data set becomes a single-element list.
        desfireDataGetter = { credentialSystemId: Long ->
            dataGetter(credentialSystemId)?.toDesfireDataWrapper()?.let { desfireData -> listOf(desfireData) }
        }
    }

    override fun selectCredentialSystem(credentialSystemId: Long) {
        // copy changes only the credential system id and keeps the rest of the current transaction
        // state.
        transactionInfo = transactionInfo.copy(credentialSystemId = credentialSystemId)
    }

    @Throws(DESFireError.InvalidCommand::class)
    override fun responseCommand(apdu: ByteArray): ByteArray {
        // The raw payload becomes the data of an EV2 write-data command and is then processed like
        // any other card command.
        return processCommand(cmd7816(Instruction.EV2_WRITE_DATA, apdu).bytes)
    }

    override fun processResponse(apdu: ByteArray): ByteArray {
        val response = responseApdu(apdu)
        // A response that fails to parse (null) is rejected here, just like one whose SW2 is not
        // success.
        if (response?.sw2 != Sw2.SUCCESS) throw DESFireError.InvalidResponse("Process response error")
        // A success response with no data returns the bytes of a length-error response instead of
        // throwing.
        return response.data?.let { command.processResponseData(it) }
            ?: responseApdu(Sw2.LENGTH_ERROR).bytes
    }

    companion object {
        fun create(
            uid: ByteArray,
            desfireDataGetter: (credentialSystemId: Long) -> BleDesfireData?
        ): IBleDesfireReducer = BleDesfireReducerImpl(uid, desfireDataGetter)
    }
}
