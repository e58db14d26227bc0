/*
 * Declares the protobuf messages for sending a credential, using kotlinx.serialization.
 * CredentialCommand is the message itself, with each field's tag fixed by ProtoNumber. Its two
 * enum fields, CredentialType and CredentialFormat, each carry an Int value and name their own
 * serializer for encoding.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf

import com.beldeto.swdk.auth.v2.entities.protobuf.serializer.CredentialFormatSerializer
import com.beldeto.swdk.auth.v2.entities.protobuf.serializer.CredentialTypeSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Holds only nested types and has no state of its own, so it acts purely as a namespace.
 */
class WalletWiegand {
    /**
     * Encoding is handed to the named serializer instead of the default protobuf enum handling,
     * which would use the constant's ordinal.
     */
    @Serializable(with = CredentialTypeSerializer::class)
    enum class CredentialType(val value: Int) {
        /**
         * None is the default credentialType of CredentialCommand, and for these three constants
         * each value equals its ordinal.
         */
        None(0),
        Wiegand(1),
        Lf(2)
    }

    /**
     * Each field has a default, so a command can be built empty and filled through the var
     * properties: -1 for the id and timestamp, None for both enums, and null for the byte arrays
     * and the leashing flag.
     */
    @Serializable
    data class CredentialCommand(
        @ProtoNumber(1)
        var credentialId: Long = -1,
        @ProtoNumber(2)
        var credentialType: CredentialType = CredentialType.None,
        @ProtoNumber(3)
        var credentialData: ByteArray? = null,
        @ProtoNumber(4)
        var timestamp: Long = -1,
        @ProtoNumber(5)
        var credentialFormat: CredentialFormat = CredentialFormat.None,
        @ProtoNumber(6)
        var credentialRfidData: ByteArray? = null,
        @ProtoNumber(7)
        var credentialDataSignature: ByteArray? = null,
        @ProtoNumber(8)
        var credentialRfidSignature: ByteArray? = null,
        @ProtoNumber(9)
        var enabledForLeashingV3: Boolean? = null
    )

    /**
     * Like CredentialType, this enum names its own serializer.
     */
    @Serializable(with = CredentialFormatSerializer::class)
    enum class CredentialFormat(val value: Int) {
        /**
         * None is -1 and is the default credentialFormat, so each constant's value is one less
         * than its ordinal; for example, HIDProx26bitH10301 has ordinal 2 and value 1.
         */
        None(-1),
        Unknown(0),
        HIDProx26bitH10301(1),
        HIDProx26bitcompatible(2),
        HIDProx32bitcompatible(3),
        HIDProx34bitH10306(4),
        HIDProx34bitcompatible(5),
        HIDProx35bitC1000(6),
        HIDProx35bitC1000Expanded(7),
        HIDProx35bitcompatible(8),
        HIDProx37bitH10302(9),
        HIDProx37bitH10304(10),
        HIDProx37bitcompatible(11),
        Honeywell32bitQuadrakey(12),
        Honeywell32bitcompatible(13),

        HIDCorporate100048(14),
        HIDProx32bitK11101(15),
        HIDProx33bitD10202(16),
        HIDProx34bitC10001(17),
        HIDProx34bitN10002(18),
        HIDProx36bitC10202(19),
        HIDProx36bitH11601(20),
        HIDProx36bitH11601Expanded(21),
        HIDProx37bitH1030X(22),
        HIDProx37bitS10701(23),
        HIDProx37bitP10004(24),
        HIDCustom(25),
        HIDProx32bitH10348(26),

        AMAG37bitS10401(27),
        Touchcom37bitT12201(28),

        Indala26bit40134(29),
        Indala26bitcompatible(30),
        IndalaCustom(31),
        Indala64bit(32),
        Indala224bit(33),
        IndalaFlexsecurcompatible(34),
        AWID26bit(35),
        AWID37bitP10004(36),
        Farpointe26bitcompatible(37),
        Pki(38),
        MIFAREClassic1k(39),
        MIFAREClassic4k(40),
        MIFAREClassic256bytes(41),
        MIFAREClassic16k(42),
        MIFAREUltralightC192byte(43),
        MIFAREUltralightEV148byte(44),
        MIFAREUltralightEV1128byte(45),
        MIFAREUltralightNano40byte(46),
        MIFAREDESFireEV12K(47),
        MIFAREDESFireEV14K(48),
        MIFAREDESFireEV18K(49),
        MIFAREDESFireEV22K(50),
        MIFAREDESFireEV24K(51),
        MIFAREDESFireEV28K(52),
        MIFAREPlus2K(53),
        MIFAREPlus4K(54),
        MIFAREPlusSE1K(55),
        MIFAREPlusSE2K(56),
        MIFAREPlusSE4K(57),
        CASIProxLiteC10106(58),
        CASI40bitNoFacility(59),
        LFCustom(60),
        iCLASS(61),
        CASIGeProx(62)
    }
}
