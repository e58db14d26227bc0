/*
 * A serializable key entry stored under the names KEY_NUMBER and VALUE. Fields left out on input
 * take their defaults.
 */
package com.beldeto.swdk.auth.v2.entities.desfire

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DESFireKey(
    @SerialName("KEY_NUMBER")
    val keyNumber: Int = 0,
    @SerialName("VALUE")
    val value: String = "",
)
