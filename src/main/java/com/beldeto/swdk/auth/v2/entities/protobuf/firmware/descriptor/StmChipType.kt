/*
 * Maps integer codes to STM chip types; getByValue scans a cached entry array linearly.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor

public enum class StmChipType(public val `value`: Int) {
  STM_RELAY(1),
  STM_USB(2),
  USB_KEYBOARD(3),
  UNKNOWN(-1);

  public companion object {
    private val VALUES: Array<StmChipType> = StmChipType.values()

    /**
     * An unmatched code returns null, not UNKNOWN; only -1 yields UNKNOWN.
     */
    public fun getByValue(`value`: Int): StmChipType? {
      for (v in VALUES) {
        if (v.value == value) {
          return v
        }
      }
      return null
    }
  }
}
