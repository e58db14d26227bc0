/*
 * Writes a WalletWiegand CredentialFormat as a plain integer field and reads it back by matching
 * the integer against each entry's value in declaration order.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.serializer

import com.beldeto.swdk.auth.v2.entities.protobuf.WalletWiegand.CredentialFormat
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class CredentialFormatSerializer : KSerializer<CredentialFormat> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CredentialFormat", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: CredentialFormat) {
        encoder.encodeInt(value.value)
    }

    override fun deserialize(decoder: Decoder): CredentialFormat {
        val code = decoder.decodeInt()
        // An unknown code makes first throw NoSuchElementException, failing decoding; with
        // duplicate values the earliest declared entry wins.
        return CredentialFormat.values().first { t -> t.value == code }
    }

}
