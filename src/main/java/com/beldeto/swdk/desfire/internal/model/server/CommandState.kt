package com.beldeto.swdk.desfire.internal.model.server

/**
 * The state cycle
 *
 * @property index The index of the state, starting from 0 for [GET_UID]; [UNKNOWN] is -1
 */
enum class CommandState(val index: Int) {
  /**
   * Entries must stay in this order: the state is saved by ordinal and restored via values(), so
   * reordering changes what a saved state decodes to.
   */
  UNKNOWN(-1),
  GET_UID(0),
  SELECT_APP(1),
  AUTH_PART_1(2),
  AUTH_PART_2(3),
  VERIFY_AUTH_RESPONSE(4),
  WRITE_DATA(5)
}
