/*
 * Technologies with numeric codes that can be looked up from a code or a variant string, giving
 * null when nothing matches.
 */
package com.beldeto.swdk.auth.v2.entities.enums

enum class Technology(val value: Int, val variants: Set<String>? = null) {
    PCSC(0, setOf("PKI")),
    Mifare(1),
    Type4(2);

    companion object {
        fun get(value: Int?): Technology? = Technology.values().find { it.value == value }
        /**
         * Only PCSC declares variants, so only "PKI" matches, and entries without variants never
         * match.
         */
        fun get(type: String?): Technology? = Technology.values().find { it.variants?.contains(type) == true }
    }
}
