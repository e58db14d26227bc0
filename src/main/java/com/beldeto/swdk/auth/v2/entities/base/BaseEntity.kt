/*
 * Open base class giving subclasses a mutable string id that defaults to "ID".
 */
package com.beldeto.swdk.auth.v2.entities.base

@Suppress("TestOnlyProblems")
open class BaseEntity {
    var id = "ID"
}
