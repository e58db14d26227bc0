/*
 * Holds four optional sub-configurations as one protobuf message; a field missing from the encoded
 * data decodes to null.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * The ProtoNumber tags, not the order of the properties, set each field's place on the wire, so
 * changing a number breaks decoding of existing data.
 */
@Serializable
data class WifiAppConfig(
   @ProtoNumber(1) val wifiConfig: WifiStaConfig? = null,
   @ProtoNumber(2) val apiConfig: ApiConfig? = null,
   @ProtoNumber(3) val factoryConfig: FactoryConfig? = null,
   @ProtoNumber(4) val wifiProfileConfig: WifiProfileConfig? = null,
)
