/*
 * String and byte-array helpers: hashing to uppercase hex through MessageDigest, and a splitter
 * that drops empty pieces.
 */
package device.probe

import java.security.MessageDigest

fun String.hashString(algorithm: String): String {
    // An unknown algorithm name makes getInstance throw; the empty string is the fallback handed
    // to runSafely.
    return runSafely({
        val digest = MessageDigest.getInstance(algorithm)
        digest.update(toByteArray())
        digest.digest().toHex()
    }, "")
}

fun String.splitString(delimiter: String): MutableList<String> {
    var s = this
    val list = mutableListOf<String>()
    if (s.isEmpty()) {
        return list
    }
    if (delimiter.isEmpty()) {
        list.add(s)
        return list
    }
    if (s == delimiter) {
        return list
    }
    // Example: a::b::::c split on :: gives a, b and c, since a delimiter at index 0 adds nothing.
    while (true) {
        val index = s.indexOf(delimiter)
        if (index == -1) {
            if (s.isNotEmpty()) list.add(s)
            break
        }
        if (index != 0) {
            list.add(s.substring(0, index))
        }
        s = s.substring(index + delimiter.length)
    }
    return list
}

fun ByteArray.hashBytes(algorithm: String): String {
    return runSafely({
        val digest = MessageDigest.getInstance(algorithm)
        digest.update(this)
        digest.digest().toHex()
    }, "")
}

fun ByteArray.toHex(): String {
    val sb = StringBuilder()
    forEach {
        // Each byte gives two uppercase hex digits, so -1 becomes FF.
        sb.append("%02X".format(it))
    }
    return sb.toString()
}
