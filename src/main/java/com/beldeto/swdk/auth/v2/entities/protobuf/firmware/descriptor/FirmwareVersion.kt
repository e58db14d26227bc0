/*
 * Holds a firmware version as a protobuf message with explicitly numbered fields.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * All fields default to null, so a message missing any of them still decodes.
 */
@Serializable
public data class FirmwareVersion(
  @ProtoNumber(1)
  public val major: UInt? = null,
  @ProtoNumber(2)
  public val minor: UInt? = null,
  @ProtoNumber(3)
  public val buildNumber: Int? = null,
)
