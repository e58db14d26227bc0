package com.beldeto.swdk.auth.v2.entities

/**
 * BleConfig
 * Entity class for adv ble config
 *
 * @param power
 * @param advertisingUUID
 * @param serverUUID
 * @param advertiseSapLocalName
 * @param advertisingInterval
 * @param appIdDataGenerator
 * @param maxConnection
 */

data class BleConfig(
    val power: Int = 3,
    val advertisingUUID: String = "",
    val serverUUID: String = "",
    val advertiseSapLocalName: String = "",
    val advertisingInterval: Long = 0,
    val appIdDataGenerator: String = "",
    val maxConnection: Int = 5
)
