/*
 * Enum of two flash sizes, each tagged with an integer type code.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.esp.config

import com.beldeto.swdk.auth.v2.entities.protobuf.serializer.FlashSizeSerializer
import kotlinx.serialization.Serializable

/**
 * Encoded through FlashSizeSerializer rather than the default enum serializer.
 */
@Serializable(with = FlashSizeSerializer::class)
enum class FlashSize(val type: Int) {
    FLASH_SIZE_2M(1),
    FLASH_SIZE_16M(2)
}
