/*
 * Abstract callback invoked with one, two or three generic values and an optional ErrorDetailV2,
 * or with no arguments; the error defaults to null, so callers may omit it.
 */
package com.beldeto.swdk.authv2kit.wrapper.callback

import com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2

abstract class AbsSwdkCallback {
    abstract operator fun <T1 : Any?> invoke(data: T1, errorDetail: ErrorDetailV2? = null)

    abstract operator fun <T1 : Any?, T2 : Any?> invoke(t1: T1, t2: T2, swdkKitError: ErrorDetailV2? = null)

    abstract operator fun <T1 : Any?, T2 : Any?, T3 : Any?> invoke(t1: T1, t2: T2, t3: T3, swdkKitError: ErrorDetailV2? = null)

    abstract operator fun invoke()
}
