/*
 * Mutable per-request settings: whether to send an init package, wait for a response and
 * disconnect, plus card data.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

import com.beldeto.swdk.auth.v2.entities.enums.CardDataType
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology

/**
 * isLeashingService has no default, so every construction must pass it; timeoutMs and retry
 * default to BleAdapterConst values, and card technology and type default to Mifare and Lf.
 */
data class LfRequestContext(
    var waitForResponse: Boolean = true,
    var sendInitPackage: Boolean = true,
    var sendDisconnect: Boolean = true,
    var timeoutMs: Long = BleAdapterConst.DEFAULT_TIMEOUT,
    var retry: Int = BleAdapterConst.DEFAULT_RETRY,
    var requestDelay: Long = 0,
    var cardTechnology: Technology? = Technology.Mifare,
    var cardType: CardType? = CardType.Lf,
    var connectedDevice: String = "",
    var isLeashingService: Boolean,
    var cardDataValue: String = "",
    var cardDataType: CardDataType? = null,
    var isUniversal: Boolean = false,
    var antiPassback: Int? = null,
    var enableDESFire: Boolean = false,
    var antiPassbackData: String? = null
)
