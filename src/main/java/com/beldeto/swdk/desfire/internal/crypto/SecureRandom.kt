package com.beldeto.swdk.desfire.internal.crypto

/**
 * Random bytes from the platform's cryptographic generator.
 */
class SecureRandom {
    /**
     * All instances share the one generator.
     */
    fun random(size: Int): ByteArray = ByteArray(size).also { generator.nextBytes(it) }

    private companion object {
        val generator = java.security.SecureRandom()
    }
}
