/*
 * Extends the command processor contract with a lookup of session data for a command state. The
 * lookup may return null or throw InternalError.
 */
package com.beldeto.swdk.desfire.contracts

import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.server.CommandState
import com.beldeto.swdk.desfire.internal.model.server.SessionData

/** Defines the Behaviour of Command Processor
 *
 */
internal interface IServerCommandProcessor : IDesfireCommandProcessor {
    @Throws(DESFireError.InternalError::class)
    fun getSessionData(state: CommandState): SessionData?
}
