package com.beldeto.swdk.auth.v2.entities.converted

data class BeaconV2(
    var accuracy: Double,
    var major: Int,
    var minor: Int,
    var proximityUuid: String,
    var rssi: Int,
    var sensitive: Int
) {
    /**
     * MARK: - BeaconV2 + Equal
     */
    override fun equals(other: Any?): Boolean {
        // Two beacons are equal when major and minor match; accuracy, UUID, RSSI and sensitivity
        // are ignored, here and in hashCode.
        return if(other is BeaconV2) {
            this.major == other.major && this.minor == other.minor
        } else {
            false
        }
    }

    override fun hashCode(): Int = 31 * major + minor
}
