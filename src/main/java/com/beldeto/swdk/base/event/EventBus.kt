package com.beldeto.swdk.base.event

public open class EventBus {
    private val keyObservers = mutableMapOf<String, KeyObservers<Any>>()

    companion object {
        // Shared process-wide bus; observers added here stay until explicitly removed.
        val instance: EventBus = EventBus()
    }

    /** Post an event to all its observers
     * @param key : name of event
     * @param value : value passed to the subscribers' blocks
     */
    fun post(key: String, value: Any) {
        // A key with no observers is a silent no-op; posting never creates an entry.
        keyObservers[key]?.ping(value)
    }

    /** Add a subscriber for a specific Key event
     * @param observer the object whose lifecycle is considered
     * @param key name of event
     * @param block is a handler of the subscriber; ignored if it is not a one-argument function
     */
    fun <T> addObserver(observer: Any, key: String, block: (T) -> Unit) {
        (block as? (Any) -> Unit)?.let { handler ->
            if (keyObservers.containsKey(key))
                keyObservers[key]?.add(observer, handler)
            else
                keyObservers[key] =
                    KeyObservers<Any>().also { it.add(observer, handler) }
        }
    }

    /** Remove one subscriber for a specific Key event
     * @param observer the object whose lifecycle is considered
     * @param key name of event
     */
    fun removeObserver(observer: Any, key: String) {
        keyObservers[key]?.remove(observer)
    }

    /** Remove all subscribed events of the given observer, from all key events
     * @param observer the object whose lifecycle is considered
     */
    fun removeObserver(observer: Any) {
        // Only clears this observer's entry; the key's KeyObservers stays even if it is left
        // empty.
        keyObservers.forEach { it.value.remove(observer) }
    }

    /** Remove all subscribers from a specific Key event
     * @param key name of event
     */
    fun removeObserver(key: String) {
        // Drops every subscriber of the key at once.
        keyObservers.remove(key)
    }
}
