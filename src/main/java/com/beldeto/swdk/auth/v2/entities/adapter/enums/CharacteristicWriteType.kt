package com.beldeto.swdk.auth.v2.entities.adapter.enums

/**
 * Indicates type of write operation to used to write the characteristic.
 **/
enum class CharacteristicWriteType {
    /**
     * Default names no write mode, unlike the two documented entries below it.
     */
    Default,

    /**
     * Write characteristic, requesting acknowledgement by the remote device.
     *
     */
    WithResponse,

    /**
     * Write characteristic without requiring a response by the remote device.
     *
     */
    WithoutResponse
}
