/*
 * Builds the command processor for one server-side step from the data the previous call returned.
 * It sets server auth data for the application and the optional transport key. When session data
 * is present it rebuilds an Ev2Session. It can report that session's data trimmed to a given
 * command state.
 */
package com.beldeto.swdk.desfire.implementations.server

import com.beldeto.swdk.desfire.contracts.IServerCommandProcessor
import com.beldeto.swdk.desfire.implementations.DesfireCommandProcessorImpl
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper
import com.beldeto.swdk.desfire.internal.model.server.CommandState
import com.beldeto.swdk.desfire.internal.model.server.ServerDesfireData
import com.beldeto.swdk.desfire.internal.session.implementation.Ev2Session

class ServerDesfireProcessorImpl(data: ServerDesfireData) : DesfireCommandProcessorImpl(data.uid),
    IServerCommandProcessor {

    init {
        val appId = data.appId
        // A transport key pair is built only when transportKeyNum is set, and transportKeyValue
        // must then be non-null or the !! throws.
        val transportKey = if (data.transportKeyNum != null) Pair(data.transportKeyNum, data.transportKeyValue!!) else null
        authData = DesfireDataWrapper.server(appId, transportKey)
        // Restore the EV2 session state handed over by the previous server call
        session = data.sessionData?.let { sessionData ->
            Ev2Session().apply {
                // Any session field missing from the handed-over data becomes an empty array, and
                // a missing counter starts at 0.
                challenge = sessionData.challenge ?: byteArrayOf()
                rndB = sessionData.rndB ?: byteArrayOf()
                key = sessionData.key ?: byteArrayOf()
                ti = sessionData.ti ?: byteArrayOf()
                ssMac = sessionData.macKey ?: byteArrayOf()
                ssEnc = sessionData.encKey ?: byteArrayOf()
                counter = sessionData.counter ?: 0
                bufferSize = Int.MAX_VALUE
            }
        }
    }

    /**
     * Yields null when no session was restored, that is when the constructor data had no
     * sessionData.
     */
    override fun getSessionData(state: CommandState) = session?.getSessionData()?.trim(state)
}
