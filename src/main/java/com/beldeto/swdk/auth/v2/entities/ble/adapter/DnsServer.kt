/*
 * Serializable holder for two optional raw-byte server addresses, with per-field presence checks
 * and reset methods that null one field each.
 */
package com.beldeto.swdk.auth.v2.entities.ble.adapter

import kotlinx.serialization.Serializable

@Serializable
data class DnsServer(
    var server: ByteArray? = null,
    var serverIpv6: ByteArray? = null
) {
    fun shouldSerializeServer(): Boolean = server != null

    fun resetServer() {
        server = null
    }

    fun shouldSerializeServerIpv6(): Boolean = serverIpv6 != null

    fun resetServerIpv6() {
        serverIpv6 = null
    }
}
