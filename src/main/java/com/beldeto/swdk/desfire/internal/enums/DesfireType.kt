/*
 * Names three card types, EV1, EV2 and EV3, in declaration order.
 */
package com.beldeto.swdk.desfire.internal.enums

internal enum class DesfireType {EV1, EV2, EV3}
