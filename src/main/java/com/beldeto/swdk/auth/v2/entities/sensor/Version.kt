/*
 * Keeps four optional numeric parts of a version and converts them to and from dot-separated text.
 * The revision also picks a ChipType by enum position.
 */
package com.beldeto.swdk.auth.v2.entities.sensor

import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.ChipType

data class Version(
    val major: Int? = null,
    val minor: Int? = null,
    val build: Int? = null,
    val revision: Int? = null,
) {
    val chipType: ChipType
        get() = if (revision == null || revision == -1) {
            ChipType.UNKNOWN
        } else {
            // A revision past the last ChipType, or negative, maps to UNKNOWN instead of failing.
            ChipType.values().getOrNull(revision) ?: ChipType.UNKNOWN
        }

    override fun toString(): String {
        val major = major?.toString() ?: ""
        val minor = minor?.toString() ?: ""
        val build = build?.toString() ?: ""
        val revision = revision?.toString() ?: ""
        // Null parts print as empty, so Version(1, 2) gives "1.2..".
        return "$major.$minor.$build.$revision"
    }

    companion object {
        fun fromString(data: String): Version? {
            val list = data.split(".")
            // Exactly four parts are required, so "1.2.3" gives null.
            if (list.size != 4) {
                return null
            }
            // A part that is not an integer becomes null without rejecting the whole string.
            // Example: "1.x.3." gives Version(1, null, 3, null), which matches what toString
            // prints.
            val major = convertToInt(list[0])
            val minor = convertToInt(list[1])
            val build = convertToInt(list[2])
            val revision = convertToInt(list[3])
            return Version(major, minor, build, revision)
        }

        private fun convertToInt(data: String?): Int? {
            return try {
                data?.toInt()
            } catch (e: Exception) {
                null
            }
        }
    }
}
