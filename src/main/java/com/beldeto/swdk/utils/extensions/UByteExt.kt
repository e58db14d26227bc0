/*
 * Widens a UByte to UInt by printing it as decimal text and parsing that back.
 */
package com.beldeto.swdk.utils.extensions

class UByteExt {
    companion object {
        fun UByte.asUint(): UInt = this.toString().toUInt()
    }
}
