/*
 * Holds the settings and status read for one device, with a nested SensorInfo. Numeric fields
 * start at HardwareRevision invalid constants, chip types at UNKNOWN and the flags and references
 * at null. This lets a caller tell a value that was never filled in from a real reading.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.ChipType
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.HardwareRevision
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.StmChipType

class SabreInfo {

    /** Sabre firmware version */
    var firmwareVersion: FirmwareVersion? = null

    /** Sabre chip type */
    var chipType: ChipType = ChipType.UNKNOWN

    /**
     * STM chip type, kept apart from chipType and UNKNOWN until it is set.
     */
    var stmChipType: StmChipType = StmChipType.UNKNOWN

    /** Sabre tx power */
    var txPower = HardwareRevision.INVALID_VALUE_TX_POWER

    /** Sabre antiPassback */
    var antiPassback = HardwareRevision.INVALID_VALUE_ANTI_PASSBACK

    /** Battery Level **/
    var batteryLevel = HardwareRevision.INVALID_VALUE_BAT_LEVEL

    /** Tap in/out distance **/
    var tapInOutDistance = HardwareRevision.INVALID_TAP_IN_OUT_DISTANCE

    /** Mifare sector **/
    var mifareSectors = HardwareRevision.INVALID_MIFARE_SECTORS

    /** Config Time **/
    var configurationTime = HardwareRevision.INVALID_CONFIGURATION_TIME

    /** Peripheral Id **/
    var peripheralId = HardwareRevision.INVALID_PERIPHERAL_ID

    /** Leashing **/
    var leashingEnable: Boolean? = null

    /** PushToOpen **/
    var pushToOpen: Boolean? = null

    /** ActivationRange */
    var activationRange: UShort = HardwareRevision.INVALID_VALUE_ACTIVATION_RANGE;

    /** Sensor Info */
    var sensorInfo: SensorInfo? = null

    /**
     * Prints firmwareVersion, both chip types, txPower, antiPassback and batteryLevel, each as its
     * own toString result. Every other field, sensorInfo included, is left out.
     */
    override fun toString() = """
            {
                "firmwareVersion": ${firmwareVersion},
                "chipType": $chipType,
                "stmChipType": $stmChipType,
                "txPower": $txPower,
                "antiPassback": $antiPassback,
                "batteryLevel": $batteryLevel,
            }
        """.trimIndent()
}
