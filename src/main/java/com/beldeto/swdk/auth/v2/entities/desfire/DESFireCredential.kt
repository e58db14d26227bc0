/*
 * Holds one DESFire credential for kotlinx serialization, with defaults so absent fields still
 * decode. Equality and hashing are overridden because a data class compares array properties by
 * reference.
 */
package com.beldeto.swdk.auth.v2.entities.desfire

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DESFireCredential(
        @SerialName("ID") val id: Long = -1,
        @SerialName("CREDENTIAL_NUMBER") val credentialNumber: String = "",
        @SerialName("KEYSETS") val keySets: Array<DESFireKeySet> = arrayOf(),
        @SerialName("AUTO_AUTHENTICATE") val enableAutoAuthenticate: Boolean = true
) {
    // Key sets are compared by content; enableAutoAuthenticate is not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as DESFireCredential

        if (id != other.id) return false
        if (credentialNumber != other.credentialNumber) return false
        // Element-by-element comparison, so the same key sets in another order make credentials
        // unequal.
        if (!keySets.contentEquals(other.keySets)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + credentialNumber.hashCode()
        // Uses the array's content hash, matching contentEquals, so equal credentials always hash
        // alike.
        result = 31 * result + keySets.contentHashCode()
        return result
    }
}
