package com.beldeto.swdk.desfire.contracts

import com.beldeto.swdk.desfire.implementations.DesfireReducerImpl
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper

/** Defines the Behaviour of Communication Processor
 *
 */
interface IDesfireReducer {

    companion object {
        /**
         * Delegate defaults to null, so no callbacks are sent unless one is given.
         */
        fun create(uid: ByteArray, desfireDataGetter: (Long) -> List<DesfireDataWrapper>, delegate: IDesfireDelegate? = null): IDesfireReducer = DesfireReducerImpl.create(uid, desfireDataGetter, delegate)
    }
    /**
     * Pre processes the incoming response passed to communication object and finds response code of received message and then calls CommunicationProcessor
     * @param apdu byte raw received
     * @return raw bytes to respond with
     */
    fun processCommand(apdu: ByteArray): ByteArray

    /**
     * Releases session state held by the reducer.
     */
    fun close()
}
