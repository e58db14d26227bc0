/*
 * Exercises two services of Base through a subclass that exposes its event and periodic methods
 * under short names. One test checks that a cancelled launchPeriodicAsync job runs no more. The
 * other checks that an observer which unregisters itself while handling an event does not keep
 * that event from observers registered after it.
 */
package com.beldeto.swdk.base

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseTest {
    private class Host : Base() {
        fun on(observer: Any, key: String, action: (String) -> Unit) = registerEvent(observer, key, action)
        fun off(observer: Any, key: String) = unRegisterEvent(observer, key)
        fun send(key: String, value: Any) = sendEvent(key, value)
        fun every(repeatMs: Long, action: suspend () -> Any?) = launchPeriodicAsync(repeatMs, action)
    }

    @Test
    fun aPeriodicActionStopsWhenItsJobIsCancelled() = runBlocking {
        val runs = AtomicInteger()
        val job = Host().every(5) { runs.incrementAndGet() }
        delay(30)
        job.cancelAndJoin()
        val seen = runs.get()
        // A second 30 ms wait spans six 5 ms periods, so any run after cancellation would raise
        // the count.
        delay(30)
        assertEquals(seen, runs.get())
    }

    @Test
    fun anObserverThatUnregistersInItsHandlerLeavesTheOthersTheEvent() {
        val host = Host()
        val got = mutableListOf<String>()
        val first = Any()
        // The first observer removes itself during dispatch of "a", yet the second must still
        // receive "a".
        host.on(first, "BASE_TEST_KEY") { got += "first $it"; host.off(first, "BASE_TEST_KEY") }
        host.on(Any(), "BASE_TEST_KEY") { got += "second $it" }
        host.send("BASE_TEST_KEY", "a")
        assertEquals(listOf("first a", "second a"), got)
    }
}
