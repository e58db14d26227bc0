package com.beldeto.secure.providers

/**
 * CPU details reported for a device.
 */
data class CpuInfoRawData(
    val cpuHardware: String,
    val cpuProcessor: String,
    val abiType: String,
    val coresCount: String)
