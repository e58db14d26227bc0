package app.device

import android.content.Context
import device.probe.NetworkTypeCollector
import device.probe.SafeRunner

/**
 * True when one of the device's networks is a VPN (type code 3 of NetworkTypeCollector).
 */
class VpnCheck {
    /**
     * Queried again on every call; false when the collector throws.
     */
    fun vpn(context: Context): Boolean =
        SafeRunner.runSafely({ NetworkTypeCollector.hasNetworkType(context, 3) }, false)
}
