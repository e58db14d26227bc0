/*
 * Lists firmware kinds, each with an integer code, and delegates serialization to
 * FirmwareTypeSerializer instead of default enum encoding.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor

import com.beldeto.swdk.auth.v2.entities.protobuf.serializer.FirmwareTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = FirmwareTypeSerializer::class)
public enum class FirmwareType(public val `value`: Int) {
  MASTER(1),
  PERIPHERAL(2),
  WIFI(3);
}
