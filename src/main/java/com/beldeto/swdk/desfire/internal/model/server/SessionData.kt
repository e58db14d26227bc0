/*
 * Holds the material of one authenticated session: the challenge, rndB, key, the encryption and
 * MAC keys, a counter and ti. It converts them to and from a TLV byte form through TlvUtil, using
 * one fixed tag per field. trim drops fields according to the CommandState, and equals and
 * hashCode compare the arrays by content. bufferSize is never written by toBytes, so a parsed
 * instance always gets the default Int.MAX_VALUE.
 */
package com.beldeto.swdk.desfire.internal.model.server

import com.beldeto.swdk.desfire.internal.extensions.bytesToInt
import com.beldeto.swdk.desfire.internal.utils.TlvUtil

/**
 * Represents the session data.
 */
data class SessionData(
    var challenge: ByteArray? = null,
    var rndB: ByteArray? = null,
    var key: ByteArray? = null,
    var encKey: ByteArray? = null,
    var macKey: ByteArray? = null,
    var counter: Int? = null,
    var ti: ByteArray? = null,
    val bufferSize: Int = Int.MAX_VALUE
) {
    /**
     * These tags are shared by toBytes and fromBytes; changing one on only one side makes a value
     * land in the wrong field when parsed.
     */
    companion object {
        const val TAG_CHALLENGE = 0
        const val TAG_RNB = 1
        const val TAG_KEY = 2
        const val TAG_ENC_KEY = 3
        const val TAG_MAC_KEY = 4
        const val TAG_COUNTER = 5
        const val TAG_TI = 6

        /**
         * Parses the [SessionData] from the given [ByteArray].
         *
         * @param data The [ByteArray] Data to parse.
         * @return The parsed [SessionData].
         */
        fun fromBytes(data: ByteArray?): SessionData? {
            // A null input gives no session at all rather than an empty one.
            if (data == null) return null
            val tlv = TlvUtil.parse(data)
            // A tag missing from the parsed TLV leaves its field null; the counter is decoded with
            // bytesToInt only when tag 5 is present.
            return SessionData(
                challenge = tlv[TAG_CHALLENGE],
                rndB = tlv[TAG_RNB],
                key = tlv[TAG_KEY],
                encKey = tlv[TAG_ENC_KEY],
                macKey = tlv[TAG_MAC_KEY],
                counter = tlv[TAG_COUNTER]?.bytesToInt(),
                ti = tlv[TAG_TI]
            )
        }
    }

    /**
     * Removes the unnecessary fields from the session data.
     *
     * @param state The current [CommandState].
     * @return The trimmed [SessionData].
     */
    fun trim(state: CommandState): SessionData? {
        // For example, for WRITE_DATA a session holding all seven fields comes back with only
        // encKey, macKey, counter and ti set. Any state not listed here returns null.
        return when (state) {
            CommandState.AUTH_PART_2 -> this
            // These states keep only encKey, macKey, counter and ti; the challenge, rndB and key
            // are dropped, and bufferSize resets to the default.
            CommandState.VERIFY_AUTH_RESPONSE,
            CommandState.WRITE_DATA -> SessionData(
                encKey = encKey,
                macKey = macKey,
                counter = counter,
                ti = ti
            )

            else -> null
        }
    }

    /**
     * Converts the [SessionData] to [ByteArray].
     *
     * @return The [ByteArray] representation of the [SessionData].
     */
    fun toBytes(): ByteArray {
        // The counter is stored as a single byte
        return TlvUtil.create(TAG_CHALLENGE, challenge) +
                TlvUtil.create(TAG_RNB, rndB) +
                TlvUtil.create(TAG_KEY, key) +
                TlvUtil.create(TAG_ENC_KEY, encKey) +
                TlvUtil.create(TAG_MAC_KEY, macKey) +
                TlvUtil.create(TAG_COUNTER, counter?.let { byteArrayOf(it.toByte()) }) +
                TlvUtil.create(TAG_TI, ti)
    }

    /**
     * Arrays are compared by content, because the data class default compares ByteArray
     * references.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SessionData

        // For each nullable array, both null counts as equal, only one null as unequal, and
        // otherwise the bytes are compared with contentEquals.
        if (challenge != null) {
            if (other.challenge == null) return false
            if (!challenge.contentEquals(other.challenge)) return false
        } else if (other.challenge != null) return false
        if (rndB != null) {
            if (other.rndB == null) return false
            if (!rndB.contentEquals(other.rndB)) return false
        } else if (other.rndB != null) return false
        if (key != null) {
            if (other.key == null) return false
            if (!key.contentEquals(other.key)) return false
        } else if (other.key != null) return false
        if (encKey != null) {
            if (other.encKey == null) return false
            if (!encKey.contentEquals(other.encKey)) return false
        } else if (other.encKey != null) return false
        if (macKey != null) {
            if (other.macKey == null) return false
            if (!macKey.contentEquals(other.macKey)) return false
        } else if (other.macKey != null) return false
        if (counter != other.counter) return false
        if (ti != null) {
            if (other.ti == null) return false
            if (!ti.contentEquals(other.ti)) return false
        } else if (other.ti != null) return false
        // bufferSize is part of equality, so two sessions with the same bytes but different buffer
        // sizes are not equal.
        return bufferSize == other.bufferSize
    }

    /**
     * Uses the same fields as equals, with contentHashCode for the arrays, so equal instances hash
     * alike; a null field adds 0 before the next multiply by 31.
     */
    override fun hashCode(): Int {
        var result = challenge?.contentHashCode() ?: 0
        result = 31 * result + (rndB?.contentHashCode() ?: 0)
        result = 31 * result + (key?.contentHashCode() ?: 0)
        result = 31 * result + (encKey?.contentHashCode() ?: 0)
        result = 31 * result + (macKey?.contentHashCode() ?: 0)
        result = 31 * result + (counter ?: 0)
        result = 31 * result + (ti?.contentHashCode() ?: 0)
        result = 31 * result + bufferSize
        return result
    }
}
