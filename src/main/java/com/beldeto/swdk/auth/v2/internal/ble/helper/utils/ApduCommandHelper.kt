/*
 * Builds BLE command frames and reads the two-byte status word at the end of replies.
 * makeBleApduCommand produces the frame, checkResponse and parseResponse compare the reply tail
 * with SUCCESS_CODE and NOT_SUPPORT_CODE, and retryWith reruns a suspending action when it fails.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.utils

import com.beldeto.swdk.auth.v2.entities.adapter.enums.ApduCmdType
import com.beldeto.swdk.auth.v2.entities.adapter.enums.ReaderResponse
import com.beldeto.swdk.auth.v2.entities.protobuf.ApduCmd
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log
import kotlinx.coroutines.delay

class ApduCommandHelper {
    companion object {
        private const val HF_CMD_TIMEOUT: Long = 7 * 24 * 60 * 60 // week
        private val TAG = "com.beldeto.swdk.domain.bluetooth.utils.ApduCommandHelper"
        val SUCCESS_CODE = byteArrayOf(0x90.toByte(), 0x00)
        val NOT_SUPPORT_CODE = byteArrayOf(0x6D.toByte(), 0x00)
        /**
         * The header is 0xFF, the low byte of cmd.value, the low byte of cmdType.value, then the
         * data size as two big-endian bytes; 300 bytes of data give 0x01 0x2C. Null or empty data
         * leaves the size at zero and appends nothing.
         */
        fun makeBleApduCommand(
            cmd: ApduCmd,
            data: ByteArray? = null,
            cmdType: ApduCmdType = ApduCmdType.Default
        ): ByteArray {
            var command = byteArrayOf(0xff.toByte(), 0, 0, 0, 0)
            command[1] = cmd.value.toByte()
            command[2] = cmdType.value.toByte()
            if (data?.isNotEmpty() == true) {
                command[3] = (data.size shr 8).toByte()
                command[4] = (data.size and 0xFF).toByte()
                command += data
            }
            return command
        }

        /**
         * True only when the last two bytes match SUCCESS_CODE; null input or input shorter than
         * two bytes gives false.
         */
        fun checkResponse(receivedData: ByteArray?): Boolean {
            receivedData?.let {
                val statusWord = ByteArray(2)
                if (it.size < 2)
                    return false
                it.copyInto(statusWord, 0, it.size - 2, it.size)
                return statusWord.contentEquals(SUCCESS_CODE)
            }
            return false
        }

        /**
         * Any status other than the two known codes maps to Error, as do null input and one-byte
         * input.
         */
        fun parseResponse(receivedData: ByteArray?): ReaderResponse {
            val statusWord = ByteArray(2)
            receivedData?.let {
                if (it.size < 2)
                    return ReaderResponse.Error
                it.copyInto(statusWord, 0, it.size - 2, it.size)
                Log.v(TAG,"parse response === ${statusWord.toHexString()} == ${SUCCESS_CODE.toHexString()} ==${statusWord.contentEquals(SUCCESS_CODE)}")
                return if (statusWord.contentEquals(SUCCESS_CODE))
                    ReaderResponse.Success
                else if (statusWord.contentEquals(NOT_SUPPORT_CODE))
                    ReaderResponse.NotSupport
                else
                    ReaderResponse.Error
            }
            return ReaderResponse.Error
        }

        // runs action, retrying up to count times with a 2 s pause after each failure
        suspend fun <T> retryWith(count: Int, action: suspend () -> T): T {
            // count is the number of retries, so count 0 runs once and count 2 runs up to three
            // times. The two-second pause also happens before the final rethrow, and a negative
            // count throws before any attempt.
            var i = 0
            while (true) {
                if (count < 0) throw Exception()
                try {
                    return action()
                } catch (e: Exception) {
                    Log.v(TAG,"invoke action $action exception : ${e.message} ===retry $i")
                    delay(2000)
                    if (i == count)
                        throw e
                    else
                        i++
                }
            }
        }
    }
}
