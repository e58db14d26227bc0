/*
 * Wraps an AtomicReference so that reads and writes of value go through its get and set.
 */
package com.beldeto.swdk.utils.native_

import java.util.concurrent.atomic.AtomicReference

class AtomicRef<T>(value: T) {
    private val atomic = AtomicReference(value)

    var value: T
        get() = atomic.get()
        set(value: T) {
            atomic.set(value)
        }
}
