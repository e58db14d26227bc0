package com.beldeto.swdk.auth.v2.entities.adapter

/**
 * DataConnectionState
 * State of a data connection.
 */
class DataConnectionState @JvmOverloads constructor(
    /*
     * identifierValue - identifier of the connection.
     */
    private var identifierValue: String,
    /*
     * isConnectedValue - true is connected, else false.
     */
    private var isConnectedValue: Boolean,
    /*
     * errorValue - information of error connections.
     */
    private var errorValue: String?,
) {
    /**
     * Read-only from outside; backed by identifierValue.
     */
    var identifier: String
        get() = identifierValue
        private set(value) {
            identifierValue = value
        }

    var isConnected: Boolean
        get() = isConnectedValue
        private set(value) {
            isConnectedValue = value
        }

    var errror: String?
        get() = errorValue
        private set(value) {
            errorValue = value
        }
}
