/*
 * Holds one serializable DESFire credential record: its identifiers, the gmak key number and
 * value, an array of key sets and an auto-authenticate flag. equals and hashCode are written by
 * hand and must stay in step. Any field added to the constructor must go into both, or equal
 * records could hash differently.
 */
package com.beldeto.swdk.auth.v2.entities.desfire

import kotlinx.serialization.Serializable

@Serializable
internal data class DESFireDataEntity(
        val id:                   Long,
        val relativeIds:          List<Long>,
        val identitySystemId:     Long,
        val credentialId:         Long,
        val gmakKeyNumber:        Int,
        val gmakValue:            String,
        val keySets:              Array<DESFireKeySet>,
        val enableAutoAuthenticate: Boolean,
) {
    // Overridden so that keySets is compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match, not an is-check, so an instance of a subclass never equals this
        // one. A null argument also returns false.
        if (javaClass != other?.javaClass) return false

        other as DESFireDataEntity

        if (id != other.id) return false
        if (relativeIds != other.relativeIds) return false
        if (identitySystemId != other.identitySystemId) return false
        if (credentialId != other.credentialId) return false
        if (gmakKeyNumber != other.gmakKeyNumber) return false
        if (gmakValue != other.gmakValue) return false
        if (!keySets.contentEquals(other.keySets)) return false
        return enableAutoAuthenticate == other.enableAutoAuthenticate
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + relativeIds.hashCode()
        result = 31 * result + identitySystemId.hashCode()
        result = 31 * result + credentialId.hashCode()
        result = 31 * result + gmakKeyNumber
        result = 31 * result + gmakValue.hashCode()
        // Folds the same fields that equals checks, using the usual multiplier of 31.
        // contentHashCode makes two arrays with equal elements hash alike.
        result = 31 * result + keySets.contentHashCode()
        result = 31 * result + enableAutoAuthenticate.hashCode()
        return result
    }
}
