/*
 * Names a function type that takes a message string and returns nothing.
 */
package com.beldeto.swdk.desfire.alias

typealias Logger = (String) -> Unit
