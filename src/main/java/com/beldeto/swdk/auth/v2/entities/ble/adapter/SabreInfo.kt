package com.beldeto.swdk.auth.v2.entities.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.FirmwareVersion
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.ChipType
import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.StmChipType

/**
 * Int.MIN_VALUE, -1 and null defaults mark values not yet reported. ActivationRange instead
 * defaults to 0, which cannot be told apart from a real zero.
 */
class SabreInfo {

    /** Sabre firmware version */
    var firmwareVersion: FirmwareVersion? = null

    /** Sabre chip type */
    var chipType: ChipType = ChipType.UNKNOWN

    var stmChipType: StmChipType = StmChipType.UNKNOWN

    /** Sabre tx power */
    var txPower = Int.MIN_VALUE

    /** Sabre antiPassback */
    var antiPassback = -1f

    /** Battery Level **/
    var batteryLevel = -1

    /** Tap in/out distance **/
    var tapInOutDistance = -1

    /** Mifare sector **/
    var mifareSectors = -1

    /** Config Time **/
    var configurationTime = -1L

    /** Peripheral Id **/
    var peripheralId = -1

    /** Leashing **/
    var leashingEnable: Boolean? = null

    /** PushToOpen **/
    var pushToOpen: Boolean? = null

    /** ActivationRange */
    var activationRange: UShort = 0u;

    /** Sensor Info */
    var sensorInfo: SensorInfo? = null

    /**
     * Renders only the first six fields in a JSON-like layout. Values are unquoted and a trailing
     * comma remains, so this text suits logging rather than parsing.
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
