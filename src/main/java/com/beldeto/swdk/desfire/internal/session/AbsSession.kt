package com.beldeto.swdk.desfire.internal.session

import com.beldeto.swdk.desfire.internal.crypto.aes.AesCBC
import com.beldeto.swdk.desfire.internal.extensions.secureRandom
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.server.SessionData

/**
 * Base class for all sessions
 */
abstract class AbsSession {
    /**
     * Maximum size of each chunk handed out by getBuffer.
     */
    abstract var bufferSize: Int

    var ssEnc: ByteArray? = null
    /**
     * An unset key reads as an empty array instead of null, so callers get an error from the
     * cipher rather than a null check.
     */
    protected val mEncKey: ByteArray get() = ssEnc ?: ByteArray(0)

    var rndB: ByteArray? = null
    private val mRndB: ByteArray get() = rndB ?: ByteArray(0)

    var key: ByteArray? = null
    protected val mKey: ByteArray get() = key ?: ByteArray(0)

    var challenge: ByteArray? = null
    private val mChallenge: ByteArray get() = challenge ?: ByteArray(0)

    protected var encData: ByteArray? = null
        set(value) {
            field = value
            currentOffset = 0
        }
    /**
     * Position in encData of the next chunk; reset to 0 once the last chunk is returned or new
     * data is set.
     */
    private var currentOffset = 0

    /**
     * extra data from the current authenticated secret,
     * it can be any kind of object
     */
    var extraData: Any? = null

    /**
     * Encrypt data input given
     */
    open fun encryptDataToResponse(ins: Int, data: ByteArray): ByteArray {
        throw DESFireError.InternalError("encryptDataToResponse() not implemented yet")
    }

    /**
     * Decrypt data input given
     */
    open fun decryptDataReceived(data: ByteArray): ByteArray {
        throw DESFireError.InternalError("decryptDataReceived() not implemented yet")
    }

    /**
     * Authenticates with the given secret
     */
    fun authenticatePart1(key: ByteArray): ByteArray {
        this.key = key
        // A fresh 16-byte random per authentication, matching the AES block size used by encrypt.
        rndB = secureRandom(16)
        // The challenge is RndB encrypted under the given key with the default all-zero IV.
        challenge = encrypt(mRndB, key)
        return mChallenge
    }

    /**
     * Authenticates with the given response
     */
    fun authenticatePart2(data: ByteArray): ByteArray? {
        // Relies on authenticatePart1 having run first; otherwise rndB and challenge are read as
        // empty arrays.
        return authPart2(mRndB, mChallenge, data)
    }

    /**
     * Gets the next buffer of data
     */
    fun getBuffer(): Pair<Boolean, ByteArray> {
        val data = encData ?: throw DESFireError.InternalError("getBuffer() encData is null")
        // With bufferSize 64 and 150 bytes, calls return 64, 64, then 22 bytes, the last with
        // hasMore false.
        val endIndex = minOf(currentOffset + bufferSize, data.size)
        val nextBuffer = data.copyOfRange(currentOffset, endIndex)
        val hasMore = endIndex < data.size
        currentOffset += nextBuffer.size
        // After the final chunk the buffer is dropped, so a further call throws until encData is
        // set again.
        if (!hasMore) {
            encData = null
            currentOffset = 0
        }
        return Pair(hasMore, nextBuffer)
    }

    /**
     * Encrypts the given data with the given key and IV.
     * Default para IV should be `ByteArray(16)`.
     */
    internal fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray = ByteArray(16)): ByteArray {
        return AesCBC.encrypt(data, key, iv)
    }

    /**
     * Decrypts the given data with the given key and IV.
     */
    internal fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        return AesCBC.decrypt(data, key, iv)
    }

    /**
     * Verifies the response from the card
     */
    @Suppress("UNUSED_PARAMETER")
    open fun verifyResponse(response: ByteArray): Boolean {
        return false
    }

    /**
     * Gets the session data
     */
    open fun getSessionData(): SessionData {
        throw DESFireError.InternalError("getSessionData() not implemented yet")
    }

    /**
     * Authenticates the second part of the authentication
     *
     * @param rndB The random B
     * @param challenge The challenge
     * @param data The data
     */
    protected abstract fun authPart2(rndB: ByteArray, challenge: ByteArray, data: ByteArray): ByteArray?
    abstract fun compute(cmd: ByteArray, data: ByteArray): ByteArray
}
