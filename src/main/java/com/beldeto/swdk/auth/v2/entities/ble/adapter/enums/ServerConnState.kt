/*
 * Maps server connection state codes, from -1 to 5, to named states.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter.enums

enum class ServerConnState(val value: Int) {
    /**
     * UNKNOWN is a real entry, so getByValue(-1) returns it; a code with no entry, such as 6,
     * returns null instead.
     */
    UNKNOWN(-1),
    SERVER_CONN_IDLE(0),
    SERVER_CONN_SYNC_TIME(1),
    SERVER_CONN_GET_CONFIG(2),
    SERVER_CONN_CONNECTING(3),
    SERVER_CONN_CONNECTED(4),
    SERVER_CONN_DISCONNECTED(5);

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): ServerConnState? {
            for (serverConnState in VALUES) {
                if (serverConnState.value == value) {
                    return serverConnState
                }
            }
            return null
        }
    }
}
