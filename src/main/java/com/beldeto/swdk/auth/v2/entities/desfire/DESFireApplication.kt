/*
 * Serializable record of a DESFire application's identifier, keys, file number and file contents,
 * with defaults filling any field missing from the input. Equality and hashing are overridden so
 * the verification key array compares by its elements, not by array identity.
 */
package com.beldeto.swdk.auth.v2.entities.desfire

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DESFire Application
 */
@Serializable
data class DESFireApplication(
    @SerialName("APPLICATION_ID") val applicationID: String = "",
    @SerialName("APP_KEY") val appKey: String = "",
    @SerialName("VERIFICATION_KEY") val verificationKey: Array<DESFireKey> = emptyArray(),
    @SerialName("FILE_ID") val fileID: Int = -1,
    @SerialName("FILE_DATA") val fileData: String = ""
) {
    // appKey takes no part in equality or hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DESFireApplication

        if (applicationID != other.applicationID) return false
        // contentEquals compares keys pairwise in order, so the same keys in another order make
        // the applications unequal.
        if (!verificationKey.contentEquals(other.verificationKey)) return false
        if (fileID != other.fileID) return false
        if (fileData != other.fileData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = applicationID.hashCode()
        // contentHashCode matches contentEquals above, keeping equal applications' hashes equal.
        result = 31 * result + verificationKey.contentHashCode()
        result = 31 * result + fileID
        result = 31 * result + fileData.hashCode()
        return result
    }
}
