/*
 * Holds one MAC address; NrfExtenderSensorInfo creates each from a 6-byte slice.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

class ExtenderSabre(val macAddress: ByteArray) {
}
