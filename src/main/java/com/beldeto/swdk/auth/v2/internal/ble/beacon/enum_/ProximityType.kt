/*
 * Four proximity levels, from Unknown first to Far last.
 */
package com.beldeto.swdk.auth.v2.internal.ble.beacon.enum_

enum class ProximityType {
    Unknown,
    Immediate,
    Near,
    Far
}
