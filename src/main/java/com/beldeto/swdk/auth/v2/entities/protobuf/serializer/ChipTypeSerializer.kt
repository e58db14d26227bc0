/*
 * Encodes a ChipType as its integer value and decodes an integer back by scanning the ChipType
 * entries for the first whose value equals it, so a round trip returns the same entry when values
 * are unique.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.serializer

import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.ChipType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class ChipTypeSerializer : KSerializer<ChipType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FirmwareType", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: ChipType) {
        encoder.encodeInt(value.value)
    }

    override fun deserialize(decoder: Decoder): ChipType {
        val code = decoder.decodeInt()
        // Throws NoSuchElementException when no entry has the decoded code.
        return ChipType.values().first { t -> t.value == code }
    }

}
