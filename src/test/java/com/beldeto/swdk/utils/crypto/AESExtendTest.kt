/*
 * Tests AESExtend.encryptAesCMAC on a known vector: the MAC of one full block must match, and the
 * input array must come back unchanged. A second test turns on debug logging at TRACE and checks
 * that no logged line contains the subkey values. The finally block restores a default LogEntity
 * so TRACE does not leak into other tests.
 */
package com.beldeto.swdk.utils.crypto

import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.beldeto.swdk.utils.logs.Log
import com.beldeto.swdk.utils.logs.models.LogEntity
import com.beldeto.swdk.utils.logs.models.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

// Key and values of RFC 4493's examples.
class AESExtendTest {
    private val key = "2b7e151628aed2a6abf7158809cf4f3c".hexStringToByteArray()

    @Test
    fun cmacOfOneFullBlockLeavesTheCallersDataAsItWas() {
        val data = "6bc1bee22e409f96e93d7e117393172a".hexStringToByteArray()
        assertEquals("070a16b46b4d4144f79bdd9dd04a287c", AESExtend.encryptAesCMAC(key, data).toHexString())
        // A 16-byte input needs no padding, so an in-place XOR with the subkey would show up here
        // as changed data.
        assertEquals("6bc1bee22e409f96e93d7e117393172a", data.toHexString())
    }

    @Test
    fun cmacWritesNoKeyDerivedValueToTheLog() {
        val lines = mutableListOf<String>()
        Log.setLogEntity(LogEntity().apply { isDebugLogEnabled = true; logLevel = LogLevel.TRACE.name })
        Log.initialize { msg: String -> lines += msg }
        try {
            // Empty input takes the padded path, so both subkeys get computed.
            AESExtend.encryptAesCMAC(key, ByteArray(0))
        } finally {
            Log.setLogEntity(LogEntity())
        }
        // L, K1 and K2
        val secrets = listOf("7dbc8f846ea9e6cdef4146614ca858c3", "fb79bece742af98b427f91f485f2cac7", "f71348431724a457cf9c26b01797b914")
        assertTrue(lines.none { line -> secrets.any { it in line } })
    }
}
