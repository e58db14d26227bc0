/*
 * Maps numeric Wi-Fi disconnect reason codes to named entries, so a raw code from the device can
 * be shown by name.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter.enums

enum class WifiErrorReason(val value: Int) {
    /**
     * UNKNOWN is 0 here, not -1 as in the other enums, so getByValue(-1) returns null.
     */
    UNKNOWN(0), WIFI_REASON_UNSPECIFIED(1),  // 802.11 Deauthentication Reason Codes
    WIFI_REASON_AUTH_EXPIRE(2), WIFI_REASON_AUTH_LEAVE(3), WIFI_REASON_ASSOC_EXPIRE(4), WIFI_REASON_ASSOC_TOOMANY(5), WIFI_REASON_NOT_AUTHED(6), WIFI_REASON_NOT_ASSOCED(7), WIFI_REASON_ASSOC_LEAVE(8), WIFI_REASON_ASSOC_NOT_AUTHED(9), WIFI_REASON_DISASSOC_PWRCAP_BAD(10),  // 11h
    WIFI_REASON_DISASSOC_SUPCHAN_BAD(11),  // 11h
    /**
     * Code 12 has no entry, so getByValue(12) returns null.
     */
    WIFI_REASON_IE_INVALID(13), WIFI_REASON_MIC_FAILURE(14), WIFI_REASON_4WAY_HANDSHAKE_TIMEOUT(15), WIFI_REASON_GROUP_KEY_UPDATE_TIMEOUT(
        16
    ),
    WIFI_REASON_IE_IN_4WAY_DIFFERS(17), WIFI_REASON_GROUP_CIPHER_INVALID(18), WIFI_REASON_PAIRWISE_CIPHER_INVALID(
        19
    ),
    WIFI_REASON_AKMP_INVALID(20), WIFI_REASON_UNSUPP_RSN_IE_VERSION(21), WIFI_REASON_INVALID_RSN_IE_CAP(
        22
    ),
    WIFI_REASON_802_1X_AUTH_FAILED(23), WIFI_REASON_CIPHER_SUITE_REJECTED(24),
    /**
     * Codes 200 to 204 form a separate block; anything from 25 to 199 or above 204 has no entry.
     */
    WIFI_REASON_BEACON_TIMEOUT(200),
    WIFI_REASON_NO_AP_FOUND(201), WIFI_REASON_AUTH_FAIL(202), WIFI_REASON_ASSOC_FAIL(203), WIFI_REASON_HANDSHAKE_TIMEOUT(
        204
    );

    companion object {
        private val VALUES = values()
        /**
         * Compares each entry's code in declared order and returns the first match, so 15 gives
         * WIFI_REASON_4WAY_HANDSHAKE_TIMEOUT.
         */
        fun getByValue(value: Int): WifiErrorReason? {
            for (wifiErrorReason in VALUES) {
                if (wifiErrorReason.value == value) {
                    return wifiErrorReason
                }
            }
            return null
        }
    }
}
