/*
 * Adds an AES layer over a framing exchanger. The first command read after start, init or stop is
 * parsed as a TLV handshake that supplies the key index, reader identifiers, IV and challenge.
 * Later commands are decrypted and responses encrypted through SabreEncryptCipher. The handshake
 * also passes configuration time, response type and universal support to the key creator, each
 * keyed by reader verify code and reader id. startService, sendInitPackage and stopService all
 * clear the cipher's isInitValue and established flags, so the next read is handled as a handshake
 * again.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.exchanger

import com.beldeto.swdk.auth.v2.entities.adapter.IKeyCreator
import com.beldeto.swdk.auth.v2.entities.protobuf.pb.opendoor.response.ResponseUIType
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IApduDataExchanger
import com.beldeto.swdk.auth.v2.internal.ble.adapter.ISabreDataService
import com.beldeto.swdk.desfire.internal.extensions.toBytes
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.getBool
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.getLong
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.getUIntAt
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.logs.Log

internal class SabreAesExchangerService(private val exchanger: SabreFramingExchangerService, val keyCreator: IKeyCreator?) : IApduDataExchanger {
    /**
     * Keeps startService from restarting the framing exchanger on repeated calls; only
     * sendInitPackage and stopService clear it.
     */
    private var initialized = false

    companion object {
        private const val TAG_IV = 0
        private const val TAG_CHALLENGE = 1
        private const val TAG_VERSION = 3
        private const val TAG_BEACON_INFO = 4
        private const val TAG_MANUFACTURE = 5
        private const val TAG_CONFIGURATION_TIME = 6
        private const val TAG_RSP_TYPE = 7
        private const val TAG_UNIVERSAL_INFO = 8
        private const val TAG_DESFIRE = 9
    }

    private val sabreCipher: SabreEncryptCipher by lazy { SabreEncryptCipher() }

    override suspend fun startService(): Boolean {
        sabreCipher.isInitValue = false
        sabreCipher.established = false
        if (!initialized) {
            initialized = true
            return this.exchanger.startService() == true
        }
        return true
    }

    override suspend fun sendInitPackage(initPackage: ByteArray): Boolean {
        initialized = false
        sabreCipher.isInitValue = false
        sabreCipher.established = false
        return exchanger.sendInitPackage(initPackage)
    }

    // Reader verify code is in bytes 0..3, reader id in bytes 4..7.
    private fun parseManufactureData(data: ByteArray?, isReaderId: Boolean = false): UInt {
        val startIndex = if (isReaderId) 4 else 0
        // A null block skips this length check and copies nothing, so idBytes keeps its
        // zero-filled bytes.
        if (data != null && data.size < startIndex + 4) throw Exception("Secure channel error: ${data.toHexString()}")
        val idBytes = ByteArray(4)
        data?.copyInto(idBytes, destinationOffset = 0, startIndex = startIndex, endIndex = startIndex + 4)
        return idBytes.getUIntAt(0)
    }

    override fun runCoroutine(action: suspend () -> Unit) {
        exchanger.runCoroutine { action() }
    }

    val framingExchanger: SabreFramingExchangerService
        get() = exchanger

    override suspend fun readCommandApdu(timeoutMs: Long): ByteArray {
        var command: ByteArray? = exchanger.readCommandApdu(timeoutMs)
        if (command == null) throw Exception("Secure channel error: + command == null")
        // Sixteen bytes is the minimum because the encrypted path takes its IV from the last 16
        // bytes.
        if (command.size < 16) throw Exception("Secure channel error: ${command.toHexString()}")
        Log.v(this, "==readCommandApdu === ${sabreCipher.isInitValue}==${command.toHexString()}")
        if (sabreCipher.isInitValue) {
            val newIv = ByteArray(16)
            // For a 48-byte command, bytes 32..47 become the IV, and the whole command is then
            // passed to decryptData.
            command.copyInto(newIv, destinationOffset = 0, startIndex = command.size - 16, endIndex = command.size)
            Log.v(this, "==read command apdu new iv === ${newIv.toHexString()}")
            sabreCipher.setEncryptIV(newIv)
            return sabreCipher.decryptData(data = command)
        }

        // From here on, the command is the plaintext handshake and is read as TLV entries keyed by
        // the TAG_ constants.
        val keyMap = TlvHelper.parseTlv(command)
        val versionData = keyMap[TAG_VERSION]?.value
        // Byte 0 of the version block is the key index used below, and bytes 1 and 2 are the major
        // and minor version.
        if (versionData == null || versionData.size < 3) throw Exception("Secure channel error: ${command.toHexString()}")
        val versionMajor = versionData[1]
        val versionMinor = versionData[2]

        val buildNumber = buildNumberFrom(versionData, command)

        Log.v(this, "==readCommandApdu === versionMajor = ${versionMajor.toInt()}, versionMinor =${versionMinor.toInt()}, buildNumber = ${buildNumber.toString()}")

        var readerVerify = 0u
        var readerId = 0u

        // Manufacture data wins over beacon info; when neither tag is present, both identifiers
        // stay 0.
        if (keyMap.containsKey(TAG_MANUFACTURE)) {
            val manufactureData = keyMap[TAG_MANUFACTURE]?.value
            readerVerify = parseManufactureData(manufactureData)
            readerId = parseManufactureData(manufactureData, isReaderId = true)
        } else if (keyMap.containsKey(TAG_BEACON_INFO)) {
            val beaconInfo = keyMap[TAG_BEACON_INFO]?.value
            beaconInfo?.let {
                if (beaconInfo.size < 4) throw Exception("Secure channel error: ${command.toHexString()}")
                // Each identifier is a big-endian 16-bit value, so the bytes 0x12, 0x34 give
                // 0x1234, which is 4660.
                readerVerify = ((beaconInfo[0].toInt() and 0xFF shl 8) + (beaconInfo[1].toInt() and 0xFF)).toUInt()
                readerId = ((beaconInfo[2].toInt() and 0xFF shl 8) + (beaconInfo[3].toInt() and 0xFF)).toUInt()
            }
        }

        // The default of -1 and the check below mean only a positive configuration time reaches
        // the key creator.
        var configurationTime = -1L
        if (keyMap.containsKey(TAG_CONFIGURATION_TIME)) {
            val configTimeData = keyMap[TAG_CONFIGURATION_TIME]?.value
            configurationTime = configTimeData!!.getLong()
        }
        if (configurationTime > 0)
            keyCreator?.updateConfigurationTime(configurationTime, readerVerify, readerId)

        // Without the tag the type stays ALL, so updateSilentMode is still called on every
        // handshake. With the tag, only its first byte is used.
        var rspType: Int = ResponseUIType.ALL.type
        if (keyMap.containsKey(TAG_RSP_TYPE)) {
            val rspTypeData = keyMap[TAG_RSP_TYPE]?.value
            if (rspTypeData == null || rspTypeData.isEmpty()) throw Exception("Secure channel error: ${command.toHexString()}")
            rspType = rspTypeData[0].toInt()
        }
        keyCreator?.updateSilentMode(rspType, readerVerify, readerId)

        if (keyMap.containsKey(TAG_UNIVERSAL_INFO)) {
            val universalInfo = keyMap[TAG_UNIVERSAL_INFO]?.value
            val isUniversal = universalInfo!!.getBool()
            keyCreator?.updateUniversalSupport(isUniversal, readerVerify, readerId)
        }

        val keyIndex = versionData.get(0)
        // The key creator must be non-null at this point, because `!!` throws otherwise.
        val key = keyIndex.let { keyCreator!!.getKey(it.toInt(), readerVerify, readerId) }
        Log.v(this, "===readCommandApdu== TAG_IV =" + keyMap[TAG_IV]?.value?.toHexString())

        // A missing IV or challenge tag passes null to the cipher.
        sabreCipher.setInitValue(key, keyMap[TAG_IV]?.value, keyMap[TAG_CHALLENGE]?.value)

        if (keyMap.containsKey(TAG_DESFIRE)) {
            // The result is the four bytes from readerVerify.toBytes() followed by the DESFire
            // payload. An empty array means the handshake carried no DESFire data.
            val readerBytes = readerVerify.toBytes()
            val desfireData = keyMap[TAG_DESFIRE]?.value!!
            val result = readerBytes + desfireData

            Log.v(this, "===readCommandApdu== Desfire supported: " + result.joinToString("") { it.toUByte().toString(16).padStart(2, '0') })
            return result
        }
        return ByteArray(0)
    }

    override suspend fun sendResponseApdu(responseApdu: ByteArray, timeoutMs: Long): Boolean {
        // When the cipher returns null, nothing is sent and the call reports false.
        val cipherData = sabreCipher.encryptData(responseApdu)
        if (cipherData != null)
            return exchanger.sendResponseApdu(cipherData)
        return false
    }

    override fun getCurrentDataService(): ISabreDataService {
        return exchanger.getDataService()
    }

    override suspend fun stopService() {
        Log.v(this, "====SabreAesExchangerService: ....stopService======")
        // Clearing initialized makes the next startService restart the framing exchanger.
        initialized = false
        sabreCipher.isInitValue = false
        sabreCipher.established = false
        exchanger.stopService()
    }

    // A five-byte version block carries the build number itself; otherwise it sits at bytes 41..42 of the command.
    private fun buildNumberFrom(versionInfo: ByteArray, command: ByteArray): UShort {
        // For the block 05 01 02 00 0A, bytes 3 and 4 give (0x00 shl 8) + 0x0A = 10. From the
        // command, byte 42 is the high byte and byte 41 the low byte.
        return if (versionInfo.size == 5) {
            ((versionInfo[3].toInt() shl 8) + versionInfo[4].toInt()).toUShort()
        } else {
            // Index 42 is read, so the command needs at least 43 bytes.
            if (command.size < 43) throw Exception("Secure channel error: ${command.toHexString()}")
            ((command[42].toInt() shl 8) + command[41].toInt()).toUShort()
        }
    }
}
