/*
 * Holds mutable card settings: a uuid, technology, type and Desfire flag, defaulting to Mifare, Lf
 * and true.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology

data class ManagementContext(
    var uuid: String = "",
    var cardTechnology: Technology = Technology.Mifare,
    var cardType: CardType = CardType.Lf,
    var enableDesfire: Boolean = true,
)
