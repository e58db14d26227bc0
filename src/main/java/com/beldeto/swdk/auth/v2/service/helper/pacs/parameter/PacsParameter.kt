/*
 * Immutable holder for three Long values: facility, card serial and extend.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.parameter

class PacsParameter(
    val facility: Long,
    val cardSerial: Long,
    val extend: Long
)
