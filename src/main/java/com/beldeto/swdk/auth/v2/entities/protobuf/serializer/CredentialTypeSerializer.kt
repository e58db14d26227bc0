/*
 * Lets kotlinx.serialization carry a WalletWiegand CredentialType as a single INT primitive:
 * serialize writes its value, and deserialize reads an int and looks it up.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.serializer

import com.beldeto.swdk.auth.v2.entities.protobuf.WalletWiegand.CredentialType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class CredentialTypeSerializer : KSerializer<CredentialType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CredentialType", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: CredentialType) {
        encoder.encodeInt(value.value)
    }

    override fun deserialize(decoder: Decoder): CredentialType {
        val code = decoder.decodeInt()
        // The lookup scans values() on each call, and a code matching no entry throws
        // NoSuchElementException instead of returning null.
        return CredentialType.values().first { t -> t.value == code }
    }

}
