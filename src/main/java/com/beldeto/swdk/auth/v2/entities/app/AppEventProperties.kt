/*
 * Holds event properties read through kotlinx.serialization under upper-case serial names; a
 * missing numeric key leaves -1 and a missing list leaves it empty.
 */
package com.beldeto.swdk.auth.v2.entities.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @property secondRemaining - the amount of remaining seconds
 */
@Serializable
class AppEventProperties {
    @SerialName("SECONDS_REMAINING")
    val secondRemaining: Long = -1
    @SerialName("CAPTCHA_KEY")
    val captchaKey: Long = -1
    @SerialName("MESSAGE_FORMAT_PARAMS")
    val messageFormatParams: List<String> = emptyList()
    @SerialName("MAXIMUM_PERSONAL_SSID_INSTANCE")
    val maximumPersonalSSIDInstance: Int = -1
}
