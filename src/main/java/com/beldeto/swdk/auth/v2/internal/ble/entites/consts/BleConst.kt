/*
 * Holds compile-time constants for the BLE layer: GATT service, characteristic, advertisement and
 * beacon UUIDs, event key strings, and a default connection limit.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.consts

internal class BleConst {
    companion object {

        const val BLE_CHARACTERISTIC_UUID = "7a420003-3285-3812-84f2-4524897cdcba"
        /**
         * Holds the same value as BLE_ADVERTISEMENT_SERVICE_UUID_NEW, so changing one leaves them
         * unequal unless both change; BLE_CHARACTERISTIC_UUID differs from it only in the first
         * group.
         */
        const val BLE_SERVICE_UUID = "7a420001-3285-3812-84f2-4524897cdcba"
        const val BLE_ADVERTISEMENT_SERVICE_UUID_STOCK = "3420d81a-af2c-11e5-bf7f-feff819cdc9f"
        const val BLE_ADVERTISEMENT_SERVICE_UUID_NEW = "7a420001-3285-3812-84f2-4524897cdcba"

        //BLE Central
        const val CENTRAL_BLE_DATA_RECEIVED_EVENT_KEY = "CENTRAL_BLE_DATA_RECEIVED_EVENT_KEY"
        /**
         * Each event key's string equals its own constant name, which keeps every central and SDK
         * key distinct.
         */
        const val CENTRAL_BLE_CONNECTION_CHANGED_EVENT_KEY =
            "CENTRAL_BLE_CONNECTION_CHANGED_EVENT_KEY"

        //BLE SDK
        const val BLE_SCANNING_EVENT_KEY = "BLE_SCANNING_EVENT_KEY"
        const val BLE_DATA_RECEIVED_EVENT_KEY = "BLE_DATA_RECEIVED_EVENT_KEY"
        const val BLE_CONNECTION_CHANGED_EVENT_KEY = "BLE_CONNECTION_CHANGED_EVENT_KEY"
        const val BLE_LEASHING_EVENT_KEY = "BLE_LEASHING_EVENT_KEY"
        const val BLE_BEACON_IDENTIFIER = "SABRE"
        const val BLE_BEACON_UUID = "FCCF3FB0-4E1C-11E6-BEB8-9E71128CAE77"
        const val BLE_BEACON_FOR_WAKE_UP_UUID_1 = "f032d169-eb1e-477b-8fa9-549747557544"
        const val BLE_BEACON_FOR_WAKE_UP_UUID_2 = "2f0d8138-765f-47c8-a9d7-c85fcd99d36e"

        //DFU Update
        const val DFU_SERVICE = "00001530-1212-EFDE-1523-785FEABCD123"
        const val LF_TYPE = "LF"

        const val DEFAULT_BLE_LEASHING_MAX_CONNECTIONS = 5
    }
}
