/*
 * Aliases for coroutine dispatchers, where Background and custom both resolve to
 * Dispatchers.Default.
 */
package com.beldeto.swdk.utils.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val Main: CoroutineDispatcher = Dispatchers.Main
val Background: CoroutineDispatcher = Dispatchers.Default
val custom: CoroutineDispatcher = Dispatchers.Default
