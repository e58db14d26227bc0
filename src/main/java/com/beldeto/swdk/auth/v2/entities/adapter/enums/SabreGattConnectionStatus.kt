/*
 * Two-valued GATT connection outcome, Success or Error, with no numeric code.
 */
package com.beldeto.swdk.auth.v2.entities.adapter.enums

enum class SabreGattConnectionStatus {
    Success,
    Error
}
