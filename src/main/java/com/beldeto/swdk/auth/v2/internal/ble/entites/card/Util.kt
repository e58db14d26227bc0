/*
 * Provides byte-array helpers in the Java Card style that take Short offsets, plus indexing
 * operators for Byte and Short indices.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

internal operator fun ByteArray.get(i: Byte) = this[i.toInt()]
internal operator fun ByteArray.get(i: Short) = this[i.toInt()]
internal operator fun ByteArray.set(i: Byte, v: Byte) { this[i.toInt()] = v }

class Util {
  companion object {

    fun arrayCopyNonAtomic(src: ByteArray?, srcOff: Short, dest: ByteArray?, destOff: Short, length: Short): Short {
      if (dest != null && src != null) {
        // Copies nothing when either array is null, yet still returns destOff + length.
        src.copyInto(dest, destOff.toInt(), srcOff.toInt(), srcOff + length)
      }
      return (destOff + length).toShort()
    }

    fun getShort(bArray: ByteArray, bOff: Short): Short {
      // Reads big-endian: the high byte keeps its sign and the low byte is masked, so FF 10 gives
      // -240.
      return (((bArray[bOff.toInt()].toInt() shl 8) + (bArray[(bOff + 1).toShort().toInt()].toInt() and 0xFF)).toShort())
    }

    fun setShort(bArray: ByteArray, bOff: Short, sValue: Short): Short {
      bArray[bOff.toInt()] = (sValue.toInt() shr 8).toByte()
      bArray[(bOff + 1).toShort().toInt()] = sValue.toByte()
      return (bOff + 2).toShort()
    }

    fun arrayCompare(src: ByteArray, srcOff: Short, dest: ByteArray, destOff: Short, length: Short): Byte {
      if (length < 0) throw IndexOutOfBoundsException()
      var i: Short = 0
      while (i < length) {
        if (src[srcOff + i] != dest[destOff + i]) {
          // Compares unsigned at the first byte that differs and returns 1 when src is greater,
          // otherwise -1. It returns 0 when all length bytes match.
          if ((src[srcOff + i].toInt() and 0xFF) >= (dest[destOff + i].toInt() and 0xFF)) {
            return 1
          } else {
            return (-1).toByte()
          }
        }
        i++
      }
      return 0
    }
  }
}
