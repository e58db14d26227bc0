/*
 * Serializes a FlashSize through its type integer, not its name, and deserializes by finding the
 * entry whose type equals the decoded integer.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.serializer

import com.beldeto.swdk.auth.v2.entities.protobuf.esp.config.FlashSize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class FlashSizeSerializer : KSerializer<FlashSize> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FLASH_SIZE", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: FlashSize) {
        encoder.encodeInt(value.type)
    }

    override fun deserialize(decoder: Decoder): FlashSize {
        val code = decoder.decodeInt()
        // The decoded code is printed to standard output before the lookup.
        println("===${code}")
        // An unmatched code throws NoSuchElementException from first.
        return FlashSize.values().first { t -> t.type == code }
    }

}
