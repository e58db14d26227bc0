/*
 * Immutable wrapper holding one integer, exposed through the read-only value property.
 */
package com.beldeto.swdk.auth.v2.entities.base

class BitMask(val value: Int)
