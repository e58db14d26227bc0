/*
 * Carries a key's identifier, optional beacon major and minor, and universal and init flags, with
 * a one-line debug string.
 */
package com.beldeto.swdk.auth.v2.entities.converted

class KeyCreatorV2(
    val identifier: String?,
    val beaconMajor: UInt?,
    val beaconMinor: UInt?,
    val enableUniversal: Boolean = false,
    val initSuccess: Boolean
) {
    override fun toString(): String {
        return "identifier = $identifier beaconMajor = $beaconMajor beaconMinor = $beaconMinor initSuccess = $initSuccess enableUniversal = $enableUniversal"
    }
}
