/*
 * Serializable container that pairs an id with an array of credential systems. Equality compares
 * that array element by element, through DESFireCredentialSystem.equals.
 */
package com.beldeto.swdk.auth.v2.entities.desfire

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DESFireDataDto(
    @SerialName("ID")
    val id: Long = -1,
    @SerialName("CREDENTIAL_SYSTEMS")
    val credentialSystems: Array<DESFireCredentialSystem> = emptyArray()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DESFireDataDto

        if (id != other.id) return false
        if (!credentialSystems.contentEquals(other.credentialSystems)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // contentHashCode matches contentEquals above, so equal objects give equal hash codes.
        result = 31 * result + credentialSystems.contentHashCode()
        return result
    }
}
