package com.beldeto.swdk.auth.v2.entities.exception

import com.beldeto.swdk.auth.v2.entities.app.AppEventProperties
import com.beldeto.swdk.auth.v2.entities.enums.ErrorCode

/**
 * A class that defines error detail for custom exceptions.
 *
 * @property innerException The original exception time before causing another exception.
 * @property errorCode An error code coming from custom error definitions
 * @property errorMessage An error message that describes the exception.
 * @property accountId The user's account identifier that was used in the process during
 * the exception occurred.
 * @property properties Additional properties request information directly related to the call.
 *
 * @constructor constructor of ErrorDetail class that takes innerException, errorCode,
 * errorMessage, accountId and properties as parameters.
 * @see AppEventProperties
 */
class ErrorDetail(
    val innerException: Exception? = null,
    val errorCode: ErrorCode = ErrorCode.Unhandle,
    private val errorMessage: String = "",
    val accountId: String = "",
    val properties: AppEventProperties? = null
) : Exception() {

    /**
     * Optional prefix prepended to the string representation when not empty
     */
    var tag: String? = ""

    /**
     * Stores the ordinal value of the errorCode in String format
     */
    var code: String = errorCode.ordinal.toString()

    /**
     * A method to capture description on the ErrorDetail instance.
     *
     * @return Returns the innerException's message (empty if it has none) when innerException is set,
     * otherwise the errorMessage, or errorCode's name if errorMessage is empty.
     * @see innerException
     * @see errorMessage
     * @see errorCode
     */
    fun getDescription(): String = if (innerException != null) innerException.message ?: ""
        else run { if (errorMessage.isEmpty()) errorCode.name else errorMessage }

    /**
     * Produce string representation of ErrorDetail class
     *
     * @return String representation of an ErrorDetail instance
     */
    override fun toString(): String {
        // The description comes last, so a message containing " - " can't shift the code, name or
        // account fields; an empty accountId still leaves its separators, as in "3 - Name -  -
        // text".
        var text = "$code - ${errorCode.name} - $accountId - ${getDescription()}"
        // Both null and "" mean no tag, so the default "" never produces a leading ": ".
        if (!tag.isNullOrEmpty()) {
            text = "$tag: $text"
        }

        // The tag prefix is applied once here, giving "tag: code - name - account - description".
        return text
    }
}
