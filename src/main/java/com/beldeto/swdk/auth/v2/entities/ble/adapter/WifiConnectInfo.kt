package com.beldeto.swdk.auth.v2.entities.ble.adapter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ByteArray fields make the generated equals and hashCode compare arrays by reference, so two
 * instances with equal bytes are not equal. Every field defaults to null, so a payload missing a
 * key still decodes. With the default Json setting encodeDefaults = false, a null field is left
 * out when encoding. The list is read from and written to the key "dnsServer". It has no
 * shouldSerialize or reset pair of its own.
 */
@Serializable
data class WifiConnectInfo(
    var ipAddress: ByteArray? = null,
    var netmask: ByteArray? = null,
    var gateway: ByteArray? = null,
    @SerialName("dnsServer")
    var dnsServers: List<DnsServer>? = null,
    var wifiMac: ByteArray? = null,
    var certDn: ByteArray? = null,
    var certSerial: ByteArray? = null,
    var rootDn: ByteArray? = null,
    var rootSerial: ByteArray? = null,
    var ipAddressV6: ByteArray? = null,
    var ipAddressV6Linklocal: ByteArray? = null
) {

    /**
     * Determines whether the IP address data should be serialized.
     *
     * @return `true` if the IP address is not null, `false` otherwise.
     */
    fun shouldSerializeIpAddress() = this.ipAddress != null

    /**
     * Resets the IP address to null.
     */
    fun resetIpAddress() {
        // Setting null restores the default, so shouldSerializeIpAddress then returns false.
        // kotlinx.serialization does not call these helpers itself; callers must call them.
        this.ipAddress = null
    }

    /**
     * Determines whether the netmask should be serialized.
     *
     * @return `true` if the netmask is not null, `false` otherwise.
     */
    fun shouldSerializeNetmask() = this.netmask != null

    /**
     * Resets the netmask to null.
     */
    fun resetNetmask() {
        // Restores the default; shouldSerializeNetmask then returns false.
        this.netmask = null
    }

    /**
     * Determines whether the gateway should be serialized.
     *
     * @return `true` if the gateway is not null, `false` otherwise.
     */
    fun shouldSerializeGateway() = this.gateway != null

    /**
     * Resets the gateway to null.
     */
    fun resetGateway() {
        // Restores the default; shouldSerializeGateway then returns false.
        this.gateway = null
    }

    /**
     * Determines whether the Wi-Fi MAC address should be serialized.
     *
     * @return `true` if the Wi-Fi MAC address is not null, `false` otherwise.
     */
    fun shouldSerializeWifiMac() = this.wifiMac != null

    /**
     * Resets the Wi-Fi MAC address to null.
     */
    fun resetWifiMac() {
        // Restores the default; shouldSerializeWifiMac then returns false.
        this.wifiMac = null
    }

    /**
     * Determines whether the certificate DN should be serialized.
     *
     * @return `true` if the certificate DN is not null, `false` otherwise.
     */
    fun shouldSerializeCertDn() = this.certDn != null

    /**
     * Resets the certificate DN to null.
     */
    fun resetCertDn() {
        // Restores the default; shouldSerializeCertDn then returns false.
        this.certDn = null
    }

    /**
     * Determines whether the certificate serial number should be serialized.
     *
     * @return `true` if the certificate serial number is not null, `false` otherwise.
     */
    fun shouldSerializeCertSerial() = this.certSerial != null

    /**
     * Resets the certificate serial number to null.
     */
    fun resetCertSerial() {
        // Restores the default; shouldSerializeCertSerial then returns false.
        this.certSerial = null
    }

    /**
     * Determines whether the root DN should be serialized.
     *
     * @return `true` if the root DN is not null, `false` otherwise.
     */
    fun shouldSerializeRootDn() = this.rootDn != null

    /**
     * Resets the root DN to null.
     */
    fun resetRootDn() {
        // Restores the default; shouldSerializeRootDn then returns false.
        this.rootDn = null
    }

    /**
     * Determines whether the root serial number should be serialized.
     *
     * @return `true` if the root serial number is not null, `false` otherwise.
     */
    fun shouldSerializeRootSerial() = this.rootSerial != null

    /**
     * Resets the root serial number to null.
     */
    fun resetRootSerial() {
        // Restores the default; shouldSerializeRootSerial then returns false.
        this.rootSerial = null
    }

    /**
     * Determines whether the IPv6 address should be serialized.
     *
     * @return `true` if the IPv6 address is not null, `false` otherwise.
     */
    fun shouldSerializeIpAddressV6() = this.ipAddressV6 != null

    /**
     * Resets the IPv6 address to null.
     */
    fun resetIpAddressV6() {
        // Clears only the global IPv6 address. The link-local address is kept.
        this.ipAddressV6 = null
    }

    /**
     * Determines whether the IPv6 link-local address should be serialized.
     *
     * @return `true` if the IPv6 link-local address is not null, `false` otherwise.
     */
    fun shouldSerializeIpAddressV6LinkLocal() = this.ipAddressV6Linklocal != null

    /**
     * Resets the IPv6 link-local address to null.
     */
    fun resetSerializeIpAddressV6LinkLocal() {
        // Pairs with shouldSerializeIpAddressV6LinkLocal, which then returns false.
        this.ipAddressV6Linklocal = null
    }
}
