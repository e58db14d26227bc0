package com.beldeto.swdk.auth.v2.entities.converted

class ErrorDetailV2(
    private val inner: Exception? = null,
    code: ErrorCodeV2 = ErrorCodeV2.UnHandle,
    /**
     * Only set errorMessage when you don't have inner, cause we will use inner is priority.
     * If inner is set, its message (or an empty string) is the description; otherwise errorMessage is used.
     * If errorMessage is empty, we use errorCode.name.
     */
    message: String = "",
    val accountId: String = ""
) : Exception() {
    val errorCode = code
    private val errorMessage = message

    var tag: String? = ""
    /**
     * Holds the numeric code as text, e.g. "85" for BleCredentialExpiry; it can be reassigned
     * independently of errorCode.
     */
    var code: String = errorCode.value.toString()
    val description: String
        get() = if (inner != null) inner.message ?: "" else (if (errorMessage.isEmpty()) errorCode.name else errorMessage)

    override fun toString(): String {
        // With tag "BLE" and no inner or message this gives "85 - BleCredentialExpiry -  -
        // BleCredentialExpiry" prefixed by "BLE: ".
        val text = "$code - ${errorCode.name} - $accountId - $description"
        return if (tag.isNullOrEmpty()) text else "$tag: $text"
    }
}
