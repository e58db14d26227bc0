/*
 * Immutable error record; only the code is required, and the other fields default to null.
 */
package com.beldeto.swdk.authv2kit.wrapper.entities

class ErrorDetailV2(
        val code: String,
        val message: String?=null,
        val type: String? = null,
        val description: String? = null
)
