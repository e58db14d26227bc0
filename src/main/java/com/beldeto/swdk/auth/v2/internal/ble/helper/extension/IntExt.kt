/*
 * Converts an Int to bytes by hex-encoding it with shex and decoding that string, reversing the
 * byte order when isReverse is true.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.extension

import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.soywiz.krypto.encoding.shex

class IntExt {
    companion object {
        fun Int.toByteArray(isReverse: Boolean = false) = if (isReverse)
            this.shex.hexStringToByteArray().reversedArray()
        else
            this.shex.hexStringToByteArray()
    }
}
