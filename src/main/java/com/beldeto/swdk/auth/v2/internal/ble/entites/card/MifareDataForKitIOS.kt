/*
 * Plain holder of the card UID and memory data as nullable strings.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class MifareDataForKitIOS {
    var cardUid: String? = null
    var mifareMemoryData: String? = null

    constructor()
}
