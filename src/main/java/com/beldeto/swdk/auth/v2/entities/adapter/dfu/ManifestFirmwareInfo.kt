package com.beldeto.swdk.auth.v2.entities.adapter.dfu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the firmware information contained in a manifest file.
 * This class holds references to the binary and data files
 * that make up the firmware package.
 *
 * @property BinFile The name of the binary file of the firmware.
 * @property DatFile The name of the data file of the firmware.
 */
@Serializable
class ManifestFirmwareInfo(
    @SerialName("bin_file")
    val BinFile: String? = null,
    @SerialName("dat_file")
    val DatFile: String? = null,
)
