/*
 * Holds a firmware version decoded from raw bytes and formats it as major.minor.build text.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

import kotlinx.serialization.Serializable

@Serializable
class FirmwareVersion private constructor(
    val major: Byte,
    val minor: Byte,
    val buildNumber: UShort
) {
    val versionDescription: String get() = "$major.$minor.$buildNumber"

    companion object {
        fun parseVersion(data: ByteArray): FirmwareVersion {
            val major = data[0]
            val minor = data[1]
            // Bytes 2 and 3 form a big-endian build number, so bytes 1,2,0x01,0x02 give build 258
            // and read as "1.2.258"; the array needs at least four bytes.
            val build = (data[2].toUInt() shl 8) or data[3].toUByte().toUInt()

            return FirmwareVersion(major, minor, build.toUShort())
        }
    }
}
