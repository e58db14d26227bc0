/*
 * Records the tag, data length and data offset of one TLV element read from a buffer, so its value
 * can later be copied out through Util.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class TLVObject {

  private var m_bTag: Byte = 0
  var m_sDataLen: Short = 0
  var m_sDataOffset: Short = 0

  fun set(bTag: Byte, sDataLen: Short, sDataOffset: Short) {
    m_bTag = bTag
    m_sDataLen = sDataLen
    m_sDataOffset = sDataOffset
  }

  fun compare(buf0: ByteArray, offset: Short, buf1: ByteArray): Boolean {
    return Util.arrayCompare(buf0, offset, buf1, m_sDataOffset, m_sDataLen) != (0).toByte()
  }

  fun copyTo(src: ByteArray?, dst: ByteArray?, sDstOffset: Short): Short {
    Util.arrayCopyNonAtomic(src, m_sDataOffset, dst, sDstOffset, m_sDataLen)
    return m_sDataLen
  }

  fun readTagLen(buf: ByteArray, offset: Short, len: Short) {
    var idx = (offset + 1).toShort()
    m_bTag = buf[offset.toInt()]
    // The length uses BER forms: 0x82 means two big-endian bytes follow, 0x81 means one byte
    // follows, and any other byte is the length itself. For example, 81 C8 gives length 200 with
    // the data at offset+3.
    idx = if (buf[idx.toInt()] == 0x82.toByte()) {
      // The data follows the two length bytes.
      m_sDataLen = Util.getShort(buf, ++idx)
      (idx + 2).toShort()
    } else {
      if (buf[idx.toInt()] == 0x81.toByte()) ++idx
      m_sDataLen = (buf[idx++.toInt()].toInt() and 0xff).toShort()
      idx
    }
    m_sDataOffset = idx
  }

}
