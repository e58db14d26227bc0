/*
 * Names four kinds of card data, one combining PIV and WindowHello data.
 */
package com.beldeto.swdk.auth.v2.entities.enums

enum class CardDataType {
    MifareData,
    PivData,
    WindowHelloCardData,
    PivAndWindowHelloCardData
}
