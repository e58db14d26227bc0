package com.beldeto.swdk.base.event

class KeyObservers<T : Any> {
    private val observers = mutableMapOf<Any, ObserverFunctions<T>>()

    fun add(observer: Any, block: (T) -> Unit) {
        // Repeated adds for the same observer append handlers, so each one runs on every ping.
        if (observers.containsKey(observer))
            observers[observer]?.let {
                it.add(block)
            }
        else
            observers[observer] = ObserverFunctions<T>().also { it.add(block) }
    }

    fun remove(observer: Any) {
        // Removes all handlers of this observer for this key together.
        observers.remove(observer)
    }

    fun ping(value: T) {
        // A copy is walked, so a handler may remove an observer while the event is delivered.
        observers.values.toList().forEach { it.ping(value) }
    }
}
