/*
 * Shared internal constant for a default entity identifier.
 */
package com.beldeto.swdk.auth.v2.entities

internal object Const {
    const val DEFAULT_ENTITY_ID = "ID"
}
