/*
 * Provides static helpers for BER-style TLV length fields in APDU buffers: reading one into a
 * TLVObject, writing one, sizing one and scanning entries for a tag. A length is a single byte
 * below 0x80, an 0x81 prefix plus one byte, or an 0x82 prefix plus two bytes. The helpers also cap
 * the APDU output size and report a contact interface.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class PIVUtil {
    companion object {
        // size of maximum APDU output data, capped at 254
        fun libGetMaxAPDUOutSize(): Short {
            val outBlockSize = APDU.getOutBlockSize()
            return (if (outBlockSize > 254) 254 else outBlockSize).toShort()
        }

        /**
         * Reads the length field at sBufOffset and stores the length and the offset just past the
         * field, e.g. 82 01 2C at offset 4 gives length 300 and data offset 7.
         */
        fun libGetLenOffset(abBuf: ByteArray, sBufOffset: Short, current: TLVObject) {
            var len = sBufOffset;
            var offset: Short
            if (abBuf[len.toInt()] == 0x82.toByte()) {
                len++;
                current.m_sDataLen = Util.getShort(abBuf, len)
                len ++ // + 2 byte len
                offset = ++len // point to data offset
            } else {
                // After an 81 prefix the length byte follows it; otherwise the first byte is
                // itself the length, and in both cases the data starts one byte past the length
                // byte.
                if (abBuf[len.toInt()] == 0x81.toByte()) {
                    len++
                }
                offset = (len+1).toShort()
                current.m_sDataLen = (abBuf[len.toInt()].toInt() and 0xFF).toShort()
            }
            current.m_sDataOffset = offset
        }

        /**
         * Writes a length field at sBufOffset and returns the offset after it, e.g. 200 writes 81
         * C8 and returns sBufOffset + 2.
         */
        fun libCheckSetLen(abBuf: ByteArray, sBufOffset: Short, sDataLen: Short): Short {
            var len = sBufOffset
            if (sDataLen > 0xFF) {
                abBuf[len.toInt()] = 0x82.toByte()
                len = Util.setShort(abBuf, (len+1).toShort(), sDataLen)
            } else if (sDataLen > 0x7F) {
                abBuf[(len++).toInt()] = 0x81.toByte()
                abBuf[(len++).toInt()] = sDataLen.toByte()
            } else {
                abBuf[(len++).toInt()] = sDataLen.toByte()
            }
            return len
        }

        /**
         * Walks entries from sBufOffset across sDataLen bytes and returns true at the first one
         * whose single-byte tag equals bTag, filling current with its tag, length and value offset
         * when current is given.
         */
        fun libGetTagLenOffset(
            bTag: Byte,
            abBuf: ByteArray,
            sBufOffset: Short,
            sDataLen: Short,
            current: TLVObject?
        ): Boolean {
            var tTagLen: Short = 0
            var bOffLen = sBufOffset.toInt();
            val sOffsetEnd = (bOffLen + sDataLen).toShort()
            var iteratableOffset = bOffLen.toShort()
            while (iteratableOffset < sOffsetEnd) {
                // every entry's length is decoded so that non-matching entries can be skipped
                val bReadTag = abBuf[bOffLen++]
                val bFlag = abBuf[bOffLen++]
                if (bFlag == 0x81.toByte()) {
                    tTagLen = (abBuf[bOffLen].toInt() and 0xFF).toShort()
                    bOffLen++
                } else if (bFlag == 0x82.toByte()) {
                    tTagLen = Util.getShort(abBuf, bOffLen.toShort())
                    bOffLen += 2
                } else {
                    tTagLen = (bFlag.toInt() and 0xFF).toShort()
                }
                if (bReadTag == bTag) {
                    if (current != null) {
                        current.set(bReadTag, tTagLen, bOffLen.toShort())
                    }
                    return true;
                }
                // Skips this entry's value to reach the next tag, e.g. a tag at 10 with 81 05
                // moves to 13 + 5 = 18.
                iteratableOffset = (bOffLen + tTagLen).toShort()
                bOffLen = iteratableOffset.toInt()
            }
            return false;
        }

        /**
         * Counts the bytes of the length field, e.g. 100 gives 1, 200 gives 2 and 300 gives 3,
         * matching what libCheckSetLen writes.
         */
        fun libGetEncodedLenLen(dataLen: Short): Short {
            return (1
                    + (if (dataLen > 0x7F) 1 else 0)
                    + (if (dataLen > 0xFF) 1 else 0)).toShort()
        }

        /**
         * Because this returns false, PIVObjectData.validateObjAcc never rejects on its
         * contactless flag.
         */
        fun libIsContactless(): Boolean {
            return false

        }
    }

}
