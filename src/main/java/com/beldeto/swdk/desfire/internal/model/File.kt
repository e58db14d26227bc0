/*
 * Holds a file's raw bytes and derives two encodings: EV1 appends a CRC32 from CRC32.compute, and
 * EV2 applies padding.
 */
package com.beldeto.swdk.desfire.internal.model

import com.beldeto.swdk.auth.v2.internal.crypto.CRC32
import com.beldeto.swdk.desfire.internal.extensions.padding

class File(val id: Byte, private val data: ByteArray) {
    val ev1Data: ByteArray
        get() {
            // Recomputed on every access; nothing is cached.
            val crc32 = CRC32().compute(data, true, 16)

            return data + crc32
        }

    val ev2Data: ByteArray
        get() = data.padding()
}
