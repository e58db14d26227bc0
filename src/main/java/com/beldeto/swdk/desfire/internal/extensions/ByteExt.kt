/*
 * Byte-level helpers for slicing, rotation, hex text, integer conversion, XOR and 16-byte block
 * padding. Byte order differs between converters: Int.toBytes is little-endian, while intToBytes,
 * UInt.toBytes, IntArray.toByteArray and longToBytes are big-endian. Pair each encoder with the
 * decoder of the same order; bytesToInt, bytesToLong and toIntArray all read big-endian.
 */
package com.beldeto.swdk.desfire.internal.extensions

import com.beldeto.swdk.desfire.internal.crypto.SecureRandom
import kotlin.experimental.xor

/**
 * Rotates left by n, so [1,2,3].rotate(1) gives [2,3,1]; n must lie in 0..size.
 */
internal fun ByteArray.rotate(n: Int) = sliceArray(n until size) + sliceArray(0 until n)

internal fun secureRandom(size: Int) = SecureRandom().random(size)

/**
 * Bitwise AND with an Int mask.
 */
internal infix fun Short.and(other: Int): Short = (this.toInt() and other).toShort()

/**
 * Shifts right without sign extension and keeps the low byte, so 0x1234 ext8 8 gives 0x12.
 */
internal infix fun Int.ext8(offset: Int) = (this ushr offset) and 0xFF

internal fun ByteArray.take(size: Int) = sliceArray(0 until size)

internal fun ByteArray.takeLast(size: Int) = sliceArray(this.size - size until this.size)

internal infix fun Byte.and(other: Int) = toInt() and other

/**
 * Spaces are dropped, then each pair of characters is parsed as one byte. With an odd count the
 * last single digit becomes its own byte, so "ABC" gives AB 0C. A non-hex character throws
 * NumberFormatException.
 */
internal val String.asBytes: ByteArray
    get() = replace(" ", "")
        .chunked(2)
        .map { hex -> hex.uppercase().toInt(16).toByte() }
        .toByteArray()

@OptIn(ExperimentalUnsignedTypes::class)
internal val ByteArray.hexString: String
    get() = joinToString("") { byte ->
        byte.toUByte().toString(16).padStart(2, '0')
    }

internal fun ByteArray.hexString(): String = hexString

internal fun hexString(byte: Byte): String = byteArrayOf(byte).hexString

internal fun ByteArray?.isNullOrEmpty(): Boolean = this == null || isEmpty()

internal infix fun ByteArray.xor(other: ByteArray): ByteArray {
    // The two arrays must have the same length, otherwise IllegalArgumentException is thrown.
    require(size == other.size)
    return ByteArray(size) { index -> this[index] xor other[index] }
}

internal fun ByteArray.padding(enciphered: Boolean = true): ByteArray {
    // The padding length is always between 1 and 16. A 20-byte input gains 12 bytes (0x80, then 11
    // zeros) when enciphered is true. A 16-byte input gains a whole extra block. When enciphered
    // is false, only zeros are added.
    val padding = (16 - (size % 16))
    return when (padding != 0) {
        true -> this + (when (enciphered) {
            true -> 0x80.toByte()
            false -> 0x00.toByte()
        }) + ByteArray(padding - 1)
        false -> this
    }
}

internal fun ByteArray.removeEncipheredPadding(): ByteArray {
    require(size % 16 == 0)
    var index = this.lastIndex
    // Scans back to the last 0x80 and cuts there. If the array has no 0x80, the index goes below
    // zero and the access throws.
    while (this[index] != 0x80.toByte()) index--
    return take(index)
}

/**
 * Little-endian: 0x0102.toBytes(2) gives [02, 01].
 */
internal fun Int.toBytes(size: Int) = ByteArray(size) { index ->
    (this shr (index * 8)).toByte()
}

internal fun IntArray.toByteArray(): ByteArray {
    val bytes = ByteArray(size * 4)
    var i = 0
    for (int in this) {
        bytes[i++] = (int shr 24 and 0xFF).toByte()
        bytes[i++] = (int shr 16 and 0xFF).toByte()
        bytes[i++] = (int shr 8 and 0xFF).toByte()
        bytes[i++] = (int and 0xFF).toByte()
    }
    return bytes
}

internal fun ByteArray.toIntArray(): IntArray {
    // Trailing bytes beyond a multiple of four are ignored.
    val intArray = IntArray(size / 4)
    var i = 0
    for (int in intArray.indices) {
        intArray[int] =
            ((this[i++].toInt() and 0xFF) shl 24) or
                ((this[i++].toInt() and 0xFF) shl 16) or
                ((this[i++].toInt() and 0xFF) shl 8) or
                ((this[i++].toInt() and 0xFF) shl 0)
    }
    return intArray
}

/**
 * Big-endian, in as few bytes as the value needs and at least one, e.g. 256 gives 2 bytes.
 */
internal fun Int.intToBytes(): ByteArray {
    // Zero has 32 leading zero bits, so maxOf keeps one byte. A negative value has none, so it
    // takes four bytes.
    val size = maxOf(1, (Int.SIZE_BITS - countLeadingZeroBits() + 7) / 8)
    return ByteArray(size) { index ->
        (this shr (8 * (size - index - 1))).toByte()
    }
}

internal fun UInt.toBytes(): ByteArray = List<Byte>(4) { i -> (this shr (8 * 3 - 8 * i)).toByte() }.toByteArray()

/**
 * Big-endian: [01, 00] gives 256.
 */
internal fun ByteArray.bytesToInt(): Int = foldIndexed(0) { index, subTotal, byte ->
    subTotal or ((byte and 0xFF) shl (8 * (size - 1 - index)))
}

/**
 * Big-endian. With more than eight bytes, the earliest bytes are shifted out.
 */
internal fun ByteArray.bytesToLong(): Long {
    var result = 0L
    this.forEachIndexed { index, byte ->
        result = (result shl 8) + (byte.toInt() and 0x000000ff)
    }
    return result
}

internal fun Long.longToBytes(): ByteArray {
    var result = this
    val byteArray = ByteArray(8) { 0 }
    for (i in 7 downTo 0) {
        byteArray[i] = (result and 0x000000ff).toByte()
        result = result shr 8
    }
    return byteArray
}

internal fun ByteArray.sliceArrays(vararg sizes: Int): List<ByteArray> {
    var offset = 0
    return List(sizes.size) {
        // Int.MAX_VALUE takes the rest of the array. Inside apply, size is the copied slice's
        // length, so the offset advances by the actual length taken. For example, sizes 2 and
        // Int.MAX_VALUE on 5 bytes give slices of 2 and 3 bytes.
        copyOfRange(offset, if (sizes[it] == Int.MAX_VALUE) size else offset + sizes[it]).apply {
            offset += size
        }
    }
}
