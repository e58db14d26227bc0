/*
 * Gives each card type a numeric code and an optional set of variant names, and looks types up by
 * either. Both lookups scan in declaration order and return null when nothing matches.
 */
package com.beldeto.swdk.auth.v2.entities.enums

enum class CardType( val value: Int, val variants: Set<String>? = null) {
    PIV(1, setOf("PKI")),
    Desfire(2),
    MifareClassic1k(3, setOf("MIFARE Classic 1k", "MIFARE Classic EV1 1K")),
    MifareClassic4k(4, setOf("MIFARE Classic 4k", "MIFARE Classic EV1 4K")),
    MifareClassic16k(13, setOf("MIFARE Classic 16k")),
    MifareClassic256bytes(12 , setOf("MIFARE Classic 256 bytes")),
    SabreManagement(5),
    Lf(6),
    FidoU2fHid(7),
    Bootloader(8),
    SelfEnrollment(9),
    SafeProx(10),
    ExtenderLf(11);

    companion object {
        fun get(value: Int?) : CardType? {
            values().forEach {
                // A null code never matches, so get(null) returns null.
                if (value != null && it.value == value) {
                    return it
                }
            }

            return null
        }

        // Looks up a card type by one of its variant names
        fun get(type: String?) : CardType? {
            values().forEach {
                // Types without variants, such as Desfire, are skipped here.
                if (it.variants?.contains(type) == true) {
                    return it
                }
            }

            return null
        }
    }
}
