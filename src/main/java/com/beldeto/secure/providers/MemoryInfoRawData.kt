package com.beldeto.secure.providers

/**
 * Memory and storage sizes reported for a device.
 */
data class MemoryInfoRawData(
        /** Total RAM. */
        val totalMemory: Long,
        /** Available RAM. */
        val availableMemory: Long,
        /** Total storage. */
        val totalStorage: Long,
        /** Available storage. */
        val availableStorage: Long)
