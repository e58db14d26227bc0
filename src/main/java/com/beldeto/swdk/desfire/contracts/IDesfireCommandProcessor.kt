package com.beldeto.swdk.desfire.contracts

import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper
import com.beldeto.swdk.desfire.models.CommandApdu
import com.beldeto.swdk.desfire.models.ResponseApdu

/** Defines the Behaviour of Command Processor
 *
 */
internal interface IDesfireCommandProcessor : IDesfireResponseProcessor {

    /**
     * Replaces the data set that later commands read from.
     */
    fun setData(data: List<DesfireDataWrapper>)
    /** Processes the incoming command and determines what response needs to be sent
     * @param cmd command received
     */

    fun selectApp(cmd: CommandApdu): ResponseApdu
    /**
     * @param cmd command received
     */
    fun authenticatePart1(cmd: CommandApdu): ResponseApdu
    /**
     * @param cmd command received
     */
    fun authenticatePart2(cmd: CommandApdu): ResponseApdu

    /**
     * Takes no command, so the response depends only on processor state.
     */
    fun connect(): ResponseApdu

    fun getDeviceUid(cmd: CommandApdu): ResponseApdu

    /** Reads data for the received command
     * @param cmd command received
     */
    fun readData(cmd: CommandApdu): ResponseApdu

    /** Writes data for the received command
     * @param cmd command received
     */
    fun writeData(cmd: CommandApdu): CommandApdu

    /**
     * Ends the session; later calls assume a new setup.
     */
    fun close()
}
