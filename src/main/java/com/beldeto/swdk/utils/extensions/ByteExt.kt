/*
 * Converts a byte to Int through its decimal text, so the value stays signed: 0xFF gives -1.
 */
package com.beldeto.swdk.utils.extensions

class ByteExt {
    companion object {
        fun Byte.asInt(): Int = this.toString().toInt()
    }
}
