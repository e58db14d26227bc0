/*
 * Immutable record with a nullable identifier, nullable beacon major and minor, and two required
 * flags.
 */
package com.beldeto.swdk.authv2kit.wrapper.entities

class KeyCreatorKit(
        val identifier: String?,
        val beaconMajor: Int?,
        val beaconMinor: Int?,
        val enableUniversal: Boolean,
        val initSuccess: Boolean
)
