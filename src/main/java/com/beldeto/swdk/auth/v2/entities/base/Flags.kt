/*
 * Contract for types that expose a single read-only integer named bit.
 */
package com.beldeto.swdk.auth.v2.entities.base

interface Flags {
    val bit: Int
}
