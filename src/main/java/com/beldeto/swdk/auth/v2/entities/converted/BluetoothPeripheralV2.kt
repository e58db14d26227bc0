/*
 * Holds one scanned peripheral's advertised fields. Manufacturer data is exposed as lowercase hex,
 * or null when absent.
 */
package com.beldeto.swdk.auth.v2.entities.converted

class BluetoothPeripheralV2(
    val name: String?,
    val uuid: String,
    var rssi: Float?,
    val manufacturerData: ByteArray?,
    val txPowerLevel: Int?,
    val advertiseServiceUUID: String?,
) {

    val manufacturerDataHexString: String?
        get() = manufacturerData?.toHexString()

    private fun ByteArray.toHexString(): String {
        // Unsigned bytes keep the sign out, so byte -1 gives "ff" and 10 gives "0a".
        return asUByteArray().joinToString("") { it.toString(16).padStart(2, '0') }
    }
}
