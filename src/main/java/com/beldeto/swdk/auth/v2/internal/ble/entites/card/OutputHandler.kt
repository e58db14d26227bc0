/*
 * Holds one pending response buffer, with its offset and remaining length, in companion state
 * shared by all callers. ObjectDataManager.getCurrentObject fills it through setData, and each
 * sendResponse call sends one chunk of it.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

import com.beldeto.swdk.auth.v2.entities.exception.ISOException

internal class OutputHandler {
    companion object {
        private var m_abResponse: ByteArray? = null
        private var m_sRespOffset: Short = 0
        private var m_sRespLenLeft: Short = 0

        fun clear() {
            m_abResponse = null
            m_sRespLenLeft = 0
            m_sRespOffset = 0
        }

        /**
         * Stores the array reference as is; sDataOffset is where the next chunk starts.
         */
        fun setData(abData: ByteArray?, sDataLen: Short, sDataOffset: Short) {
            m_abResponse = abData
            m_sRespLenLeft = sDataLen
            m_sRespOffset = sDataOffset
        }

        /**
         * Sends the next chunk, at most the maximum output size, and ends by calling
         * ISOException.throwIt. The status is 6986 when nothing is pending, 6Cxx with the
         * available count if Le asks for more, 9000 when done, and otherwise 61xx for the next
         * chunk.
         */
        @Throws(ISOException::class)
        fun sendResponse() {
            var sRemApduOut: Short
            var sRequestDataLen: Short
            val sMaxLen: Short
            val apdu = APDU.getCurrentAPDU()

            if (m_abResponse == null) {
                ISOException.throwIt(0x6986.toShort())
            }
            sMaxLen = PIVUtil.libGetMaxAPDUOutSize()
            if (m_sRespLenLeft < sMaxLen) {
                sRemApduOut = m_sRespLenLeft
            } else {
                sRemApduOut = sMaxLen
            }
            sRequestDataLen = apdu.setOutgoing()
            if ((sRequestDataLen == 0.toShort()) or (sRequestDataLen == 256.toShort())) {
                sRequestDataLen = sRemApduOut
            }
            if (sRemApduOut >= sRequestDataLen) {
                sRemApduOut = sRequestDataLen
            } else {
                // For example, 53 bytes left with an Le of 100 gives 0x6C35.
                ISOException.throwIt((sRemApduOut.toInt() or 0x6C00).toShort())
            }
            apdu.setOutgoingLength(sRemApduOut)
            apdu.sendBytesLong(m_abResponse!!, m_sRespOffset, sRemApduOut)

            m_sRespOffset = ((m_sRespOffset + sRemApduOut).toShort())
            m_sRespLenLeft = ((m_sRespLenLeft - sRemApduOut).toShort())

            if (m_sRespLenLeft <= 0) {
                // Clears the buffer before reporting success, so a later call gets 6986.
                clear()
                ISOException.throwIt(0x9000.toShort())
            }
            val sCopyLen: Short = PIVUtil.libGetMaxAPDUOutSize()
            val bRestFits = (sCopyLen > m_sRespLenLeft)
            val sNeeded: Short = (if (bRestFits) {
                m_sRespLenLeft
            } else {
                sCopyLen
            })
            ISOException.throwIt((sNeeded.toInt() or 0x6100).toShort())
        }
    }
}
