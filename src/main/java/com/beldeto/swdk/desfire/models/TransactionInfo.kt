/*
 * Carries one transaction's identifiers, sensor name, error text and success count, with -1
 * marking unset identifiers.
 */
package com.beldeto.swdk.desfire.models

data class TransactionInfo(
    val id: Long,
    val serial: String = "",
    val sensorName: String = "N/A",
    val credentialSystemId: Long = -1L,
    val credentialId: Long = -1L,
    val error: String? = null,
    val successCount: Int = 0
)
