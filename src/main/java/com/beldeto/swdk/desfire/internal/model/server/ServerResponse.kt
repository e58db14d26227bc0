/*
 * Pairs an APDU string with an optional ServerDesfireData state snapshot.
 */
package com.beldeto.swdk.desfire.internal.model.server

/**
 * Equality compares arrays in savedInstanceObject by content.
 */
data class ServerResponse(
  val savedInstanceObject: ServerDesfireData?,
  val apdu: String
)
