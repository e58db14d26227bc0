package com.beldeto.swdk.authv2kit.wrapper.callback

import com.beldeto.swdk.desfire.internal.model.BleDesfireData

abstract class DesfireDataGetter {
  /**
   * Returns the DESFire data for the given tag id; the result may be null.
   */
  abstract operator fun invoke(tagId: Long): BleDesfireData?
}
