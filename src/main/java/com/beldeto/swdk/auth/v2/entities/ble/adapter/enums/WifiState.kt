/*
 * Maps Wi-Fi connection state codes, from -1 to 5, to named states.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter.enums

enum class WifiState(val value: Int) {
    UNKNOWN(-1), IDLE(0), CONNECTING(1), CONNECTED(2), DISCONNECTING(3), DISCONNECTED(4), RECONNECTING(
        5
    );

    companion object {
        private val VALUES = values()
        /**
         * UNKNOWN(-1) is matched like any other entry, while an unlisted code such as 6 returns
         * null.
         */
        fun getByValue(value: Int): WifiState? {
            for (wifiState in VALUES) {
                if (wifiState.value == value) {
                    return wifiState
                }
            }
            return null
        }
    }
}
