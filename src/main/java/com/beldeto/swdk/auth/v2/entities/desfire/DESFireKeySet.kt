/*
 * Holds a serializable key set made of an id and its DESFire applications, read from the JSON keys
 * ID and APPLICATIONS. Equality and hashing compare the application array element by element.
 */
package com.beldeto.swdk.auth.v2.entities.desfire

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DESFireKeySet(
    @SerialName("ID")
    val id: Long = -1,
    @SerialName("APPLICATIONS")
    val applications: Array<DESFireApplication> = arrayOf()
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DESFireKeySet

        if (id != other.id) return false
        if (!applications.contentEquals(other.applications)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Uses the array's content hash so that sets equal under equals also hash alike.
        result = 31 * result + applications.contentHashCode()
        return result
    }
}
