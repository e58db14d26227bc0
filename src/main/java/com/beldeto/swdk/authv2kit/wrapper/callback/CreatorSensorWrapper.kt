/*
 * Adapts ICreatorSensor to four externally bound KtFunctionWrapper callbacks: each bind method
 * stores one callback, and the matching suspend override forwards its arguments to it, with major
 * and minor turned into decimal strings. Bind the callbacks before the sensor calls in; while one
 * is unbound, its update method does nothing and getTransportKey returns an empty string.
 */
package com.beldeto.swdk.authv2kit.wrapper.callback

import com.beldeto.swdk.auth.v2.internal.ble.adapter.ICreatorSensor

class CreatorSensorWrapper: ICreatorSensor() {
    private var transportKeyGetter: KtFunctionWrapper? = null
    private var updateConfigurationTime: KtFunctionWrapper? = null
    private var updateSilentMode: KtFunctionWrapper? = null
    private var updateUniversalSupport: KtFunctionWrapper? = null

    fun bindTransportKey(getter: KtFunctionWrapper) {
        transportKeyGetter = getter
    }

    fun bindUpdateConfigurationTime(updater: KtFunctionWrapper) {
        updateConfigurationTime = updater
    }

    fun bindUpdateSilentMode(updater: KtFunctionWrapper) {
        updateSilentMode = updater
    }

    fun bindUpdateUniversalSupport(updater: KtFunctionWrapper) {
        updateUniversalSupport = updater
    }

    override suspend fun getTransportKey(major: UInt, minor: UInt): String {
        // A null result from the getter also gives the empty string; major 3u and minor 7u are
        // passed on as "3" and "7".
        return transportKeyGetter?.invoke(major.toString(), minor.toString()) ?: ""
    }

    override suspend fun updateConfigurationTime(
        timestamp: Long,
        major: UInt,
        minor: UInt,
        uuid: String?,
    ) {
        updateConfigurationTime?.invoke(timestamp, major.toString(), minor.toString(), uuid)
    }

    override suspend fun updateSilentMode(
        value: Int,
        major: UInt,
        minor: UInt,
        uuid: String?,
    ) {
        updateSilentMode?.invoke(value, major.toString(), minor.toString(), uuid)
    }

    override suspend fun updateUniversalSupport(
        value: Boolean,
        major: UInt,
        minor: UInt,
        uuid: String?,
    ) {
        updateUniversalSupport?.invoke(value, major.toString(), minor.toString(), uuid)
    }
}
