/*
 * Gathers sentinel constants marking unset or invalid hardware settings; the class holds no state
 * and exposes them only through its companion object.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor

public class HardwareRevision {
  public companion object {
    public const val INVALID_MIFARE_SECTORS: Int = -1

    public const val INVALID_TAP_IN_OUT_DISTANCE: Int = -1

    public const val INVALID_PERIPHERAL_ID: Int = -1

    public const val INVALID_CONFIGURATION_TIME: Long = -1L

    /**
     * Zero is the sentinel here because an unsigned type cannot hold -1.
     */
    public const val INVALID_VALUE_ACTIVATION_RANGE: UShort = 0u

    public const val INVALID_VALUE_BAT_LEVEL: Int = -1

    public const val INVALID_VALUE_TX_POWER: Int = Int.MIN_VALUE

    public const val INVALID_VALUE_ANTI_PASSBACK: Float = -1.0f
  }
}
