/*
 * Converts FirmwareType to and from its integer value so it travels as an INT primitive, resolving
 * decoded integers through a linear search of the enum entries.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.serializer

import com.beldeto.swdk.auth.v2.entities.protobuf.firmware.descriptor.FirmwareType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class FirmwareTypeSerializer : KSerializer<FirmwareType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FirmwareType", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: FirmwareType) {
        encoder.encodeInt(value.value)
    }

    override fun deserialize(decoder: Decoder): FirmwareType {
        val code = decoder.decodeInt()
        // For a code matching no entry, first throws NoSuchElementException; the first declared
        // entry is taken if values repeat.
        return FirmwareType.values().first { t -> t.value == code }
    }

}
