/*
 * Maps server polling method codes to named entries, with -1 as an explicit UNKNOWN.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter.enums

enum class ServerPollingType(val value: Int) {
    UNKNOWN(-1),
    POLLING_API_DEFAULT(0),
    POLLING_API(1),
    POLLING_MQTT(2);

    companion object {
        private val VALUES = values()

        /**
         * A linear scan over the entries, so 2 gives POLLING_MQTT while 3 gives null.
         */
        fun getByValue(value: Int): ServerPollingType? {
            for (serverPollingType in VALUES) {
                if (serverPollingType.value == value) {
                    return serverPollingType
                }
            }
            return null
        }
    }
}
