/*
 * Mutable BLE central option; @Keep shields it from code shrinking.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

import androidx.annotation.Keep

@Keep
class BleCentralOption(
    var disconnectFromSabre: Boolean = true,
)
