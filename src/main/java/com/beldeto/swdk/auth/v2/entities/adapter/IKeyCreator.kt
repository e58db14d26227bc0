/*
 * Suspending callbacks that fetch a key by key version and beacon major/minor, and store each
 * beacon's universal support, configuration time and silent-mode response.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

interface IKeyCreator {
    suspend fun getKey(keyVersion: Int, beaconMajor: UInt, beaconMinor: UInt): ByteArray?
    suspend fun updateUniversalSupport(isSupportUniversal: Boolean, major: UInt, minor: UInt)
    suspend fun updateConfigurationTime(time: Long, major: UInt, minor: UInt)
    suspend fun updateSilentMode(responseValue: Int, major: UInt, minor: UInt)
}
