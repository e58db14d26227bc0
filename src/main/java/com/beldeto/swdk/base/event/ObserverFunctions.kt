/*
 * Stores one observer's handlers in insertion order and calls each with a value; a thrown
 * exception's message is printed, so later handlers still run.
 */
package com.beldeto.swdk.base.event

class ObserverFunctions<T> {
    private val functions = mutableListOf<(T) -> Unit>()

    internal fun add(block: (T) -> Unit) {
        functions.add(block)
    }

    internal fun ping(value: T) {
        functions.forEach {
            try {
                it.invoke(value)
            } catch (ex: Throwable) {
                println(ex.message)
            }
        }
    }

}
