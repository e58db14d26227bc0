/*
 * Abstract base whose suspend methods update settings, or fetch a nullable string, for a device
 * addressed by unsigned major and minor values, updates also taking an optional identifier.
 */
package com.beldeto.swdk.auth.v2.internal.ble.adapter

abstract class ICreatorSensor {
    abstract suspend fun updateSilentMode(responseValue: Int, major: UInt, minor: UInt, identifier: String?)
    abstract suspend fun updateConfigurationTime(time: Long, major: UInt, minor: UInt, identifier: String?)
    abstract suspend fun updateUniversalSupport(enableUniversal: Boolean, major: UInt, minor: UInt, identifier: String?)
    abstract suspend fun getTransportKey(major: UInt, minor: UInt): String?
}
