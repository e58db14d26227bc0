/*
 * Holds one credential system as a kotlinx.serialization data class, with JSON keys taken from the
 * SerialName annotations and defaults standing in for absent keys. Equality and hashing are
 * written by hand so that the credentials array is compared by its contents.
 */
package com.beldeto.swdk.auth.v2.entities.desfire

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DESFireCredentialSystem(
    @SerialName("ID")
    val id: Long = -1,
    @SerialName("GMAK_KEY")
    val gmakKey: DESFireKey = DESFireKey(),
    @SerialName("RELATIVE_IDS")
    val relativeIds: List<Long> = emptyList(),
    @SerialName("CARD_DATA_MODEL")
    val cardDataModel: String = "",
    @SerialName("CREDENTIALS")
    val credentials: Array<DESFireCredential> = emptyArray(),
) {
    // gmakKey takes no part in equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DESFireCredentialSystem

        if (id != other.id) return false
        if (relativeIds != other.relativeIds) return false
        if (cardDataModel != other.cardDataModel) return false
        // Compares element by element: two distinct arrays holding equal credentials count as
        // equal, which the generated data-class equals would not do.
        if (!credentials.contentEquals(other.credentials)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + relativeIds.hashCode()
        result = 31 * result + cardDataModel.hashCode()
        result = 31 * result + credentials.contentHashCode()
        return result
    }
}
