/*
 * Describes a protobuf message that kotlinx.serialization maps to and from bytes, with all fields
 * optional.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Each property is matched by its ProtoNumber tag (4 to 8) and defaults to null, so a field absent
 * from the bytes decodes as null.
 */
@Serializable
data class ApiConfig @OptIn(ExperimentalSerializationApi::class) constructor(

    @ProtoNumber(4)
    val pollingInterval: Int? = null,
    @ProtoNumber(5)
    val serverHost: ByteArray? = null,
    @ProtoNumber(6)
    val apiToken: ByteArray? = null,
    @ProtoNumber(7)
    val serverCert: ByteArray? = null,
    @ProtoNumber(8)
    val poolingApi: ByteArray? = null,
)
