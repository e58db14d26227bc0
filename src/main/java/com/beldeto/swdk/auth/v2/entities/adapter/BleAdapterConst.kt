/*
 * Internal BLE adapter defaults for retry count, a UUID, and a timeout.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

internal object BleAdapterConst {
    const val DEFAULT_RETRY = 0
    const val BLE_LEASHING_UUID = "fb284405-c491-405c-a910-869997153a4f"
    const val DEFAULT_TIMEOUT = 3000L
}
