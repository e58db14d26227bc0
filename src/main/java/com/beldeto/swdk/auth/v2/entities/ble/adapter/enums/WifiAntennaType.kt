/*
 * Maps a Wi-Fi antenna code to internal, external or UNKNOWN.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter.enums

enum class WifiAntennaType(val value: Int) {
    UNKNOWN(-1),
    INTERNAL(0),
    EXTERNAL(1);

    companion object {
        private val VALUES = values()

        /**
         * Returns null for any code other than -1, 0 or 1, such as 2.
         */
        fun getByValue(value: Int): WifiAntennaType? {
            for (antennaType in VALUES) {
                if (antennaType.value == value) {
                    return antennaType
                }
            }
            return null
        }
    }
}
