/*
 * Plays the card side of a DESFire exchange. It answers connect, application select, UID, read and
 * authenticate commands, and it builds outgoing write commands. selectApp searches the data sets
 * given to setData, and the matching set becomes authData, whose keys and files later commands
 * use. authenticatePart1 creates an EV1 or EV2 session from the command's instruction, and UID,
 * read, write and response decryption all depend on that session's type. close drops the session
 * and the selected set but keeps the data list.
 */
package com.beldeto.swdk.desfire.implementations

import com.beldeto.swdk.desfire.contracts.IDesfireCommandProcessor
import com.beldeto.swdk.desfire.internal.apdu.Instruction
import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.auth.v2.internal.crypto.CRC32
import com.beldeto.swdk.desfire.internal.extensions.cmd7816
import com.beldeto.swdk.desfire.internal.extensions.padding
import com.beldeto.swdk.desfire.internal.extensions.responseApdu
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper
import com.beldeto.swdk.desfire.internal.model.desfireCheck
import com.beldeto.swdk.desfire.internal.session.AbsSession
import com.beldeto.swdk.desfire.internal.session.implementation.Ev1Session
import com.beldeto.swdk.desfire.internal.session.implementation.Ev2Session
import com.beldeto.swdk.desfire.models.CommandApdu
import com.beldeto.swdk.desfire.models.ResponseApdu

open class DesfireCommandProcessorImpl(
    private val uid: ByteArray? = null,
) : IDesfireCommandProcessor {

    /**
     * Null until authenticatePart1 finds the requested key, and read, write and response handling
     * throw or report an error while it is null.
     */
    protected var session: AbsSession? = null
    /**
     * The data set chosen by the last selectApp, or null when no aid matched or after close.
     */
    protected var authData: DesfireDataWrapper? = null
    private  var data: List<DesfireDataWrapper>? = null

    override fun connect(): ResponseApdu = responseApdu(Sw2.SUCCESS)

    override fun selectApp(cmd: CommandApdu): ResponseApdu {
        var credentialId:Long? = null
        // Matches on the exact byte content of the command data, and if aids repeat the first
        // match wins. apply runs even with no match, which leaves credentialId null.
        authData = data?.firstOrNull { it.aid.contentEquals(cmd.data) }.apply { credentialId = this?.credentialId }
        return responseApdu(if (authData == null) Sw2.AID_NOT_FOUND else Sw2.SUCCESS).also {
            // The response carries the matched credential id, or null, so the caller can see which
            // system was selected.
            it.extra = credentialId
        }
    }

    override fun getDeviceUid(cmd: CommandApdu): ResponseApdu {
        desfireCheck(uid != null, DESFireError.ProcessCommand("Required UID"))
        // With no session yet, the UID is returned in plain form and compute is not called.
        return responseApdu(
            status = Sw2.SUCCESS,
            data = if (session is Ev1Session) {
                // EV1 sends the UID followed by its CRC32
                uid?.let {
                    session?.compute(cmd.bytes, uid + CRC32().compute(uid, encipher = false, 9))
                }
            } else if (session is Ev2Session) {
                uid?.let {
                    // EV2 pads the UID instead of appending a CRC.
                    session?.compute(cmd.bytes, uid.padding())
                }
            } else uid
        )
    }

    override fun readData(cmd: CommandApdu): ResponseApdu {
        if (cmd.ins == Instruction.EV1_READ_DATA || cmd.ins == Instruction.EV2_READ_DATA) {
            // Fewer than 7 data bytes gives a length error before any index is read.
            if (cmd.data.size < 7) return responseApdu(Sw2.LENGTH_ERROR)
            val (fileNumber, offset, length) = Triple(
                cmd.data[0],
                cmd.data.copyOfRange(1, 3),
                cmd.data.copyOfRange(4, 7),
            )
            // An unknown file number, or no selected set, gives FILE_NOT_FOUND.
            val file = authData?.getFile(fileNumber) ?: return responseApdu(Sw2.FILE_NOT_FOUND)
            val fileData: ByteArray = when (session) {
                is Ev1Session -> file.ev1Data
                is Ev2Session -> file.ev2Data
                else -> throw DESFireError.ProcessCommand("Read data error, invalid session")
            }
            // compute receives the file content for the current session type, and the reply itself
            // comes from the session buffer below.
            session?.compute(cmd.bytes, fileData)
        }
        // Other instructions skip the computation and only take the next piece of the session
        // buffer. ADDITIONAL_FRAME tells the caller that more pieces remain.
        val currentSession = session ?: return responseApdu(Sw2.AUTHENTICATION_ERROR)
        val (isMoreData, data) = currentSession.getBuffer()
        return responseApdu(
            status = if (isMoreData) Sw2.ADDITIONAL_FRAME else Sw2.SUCCESS,
            data = data
        ).also {
            it.extra = session?.extraData
        }
    }

    override fun writeData(cmd: CommandApdu): CommandApdu {
        // Only EV2 write-data feeds a new payload into the session, and any other instruction just
        // takes the next buffered piece.
        if (cmd.ins == Instruction.EV2_WRITE_DATA) {
            when (session) {
                is Ev1Session -> throw DESFireError.EncryptData("Write not implemented yet for EV1")
                is Ev2Session -> session?.encryptDataToResponse(cmd.ins.value, cmd.data)
                else -> throw DESFireError.EncryptData("DESFire Session is invalid")
            }
        }
        val currentSession = session ?: throw DESFireError.EncryptData(MESSAGE_ERROR_DESFIRE_SESSION_IS_INVALID)
        val (isMoreData, data) = currentSession.getBuffer()
        // The outgoing instruction follows the session type, not the incoming command's
        // instruction.
        return cmd7816(
            ins = when (session) {
                is Ev1Session -> Instruction.EV1_WRITE_DATA
                is Ev2Session -> Instruction.EV2_WRITE_DATA
                else -> throw DESFireError.EncryptData(MESSAGE_ERROR_DESFIRE_SESSION_IS_INVALID)
            },
            data = data
        )
    }

    /**
     * An EV1 session yields an empty array, and only an EV2 session decrypts the data.
     */
    @Throws(DESFireError.DecryptData::class, DESFireError.InternalError::class)
    override fun processResponseData(data: ByteArray): ByteArray = when (session) {
        is Ev1Session -> byteArrayOf()
        is Ev2Session -> session!!.decryptDataReceived(data)
        else -> throw DESFireError.DecryptData(MESSAGE_ERROR_DESFIRE_SESSION_IS_INVALID)
    }

    override fun authenticatePart1(cmd: CommandApdu): ResponseApdu {
        // The first data byte is the key number, so empty data gives a length error.
        if (cmd.data.isEmpty()) return responseApdu(Sw2.LENGTH_ERROR)
        // With no selected set or an unknown key the reply is NO_SUCH_KEY, and any existing
        // session is left untouched.
        authData?.getKey(cmd.data[0])?.let { keyWrapper ->
            session = when (cmd.ins) {
                Instruction.EV1_AUTHENTICATE -> Ev1Session()
                Instruction.EV2_AUTHENTICATE -> Ev2Session()
                else -> TODO()
            }
            // The new session replaces any earlier one. The reply is ADDITIONAL_FRAME because
            // authenticatePart2 must follow.
            return responseApdu(Sw2.ADDITIONAL_FRAME, session?.authenticatePart1(keyWrapper.data))
        }
        return responseApdu(Sw2.NO_SUCH_KEY)
    }

    override fun authenticatePart2(cmd: CommandApdu): ResponseApdu {
        // Without a prior part 1, or when the session returns null, the reply is an authentication
        // error.
        val data = session?.authenticatePart2(cmd.data)
        return if (data == null) responseApdu(Sw2.AUTHENTICATION_ERROR)
        else responseApdu(Sw2.SUCCESS, data)
    }

    override fun close() {
        session = null
        authData = null
    }

    override fun setData(data: List<DesfireDataWrapper>) {
        // Only the lookup list changes, so authData and session stay as they are and the new list
        // takes effect at the next selectApp.
        this.data = data
    }

    companion object {
        private const val MESSAGE_ERROR_DESFIRE_SESSION_IS_INVALID = "DESFire Session is invalid"
    }
}
