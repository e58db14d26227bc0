/*
 * Signals a disconnect during a task; the message reads "Disconnect at" plus its name.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices

class DisconnectionException(private val taskName: String) : Exception() {
    override val message: String
        get() = "Disconnect at $taskName"
}
