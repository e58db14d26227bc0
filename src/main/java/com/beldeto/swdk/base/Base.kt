package com.beldeto.swdk.base

import com.beldeto.swdk.auth.v2.entities.exception.ErrorDetail
import com.beldeto.swdk.base.event.EventBus
import com.beldeto.swdk.base.extensions.StringExt
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class Base : CoroutineScope {

    override val coroutineContext: CoroutineContext get() = Dispatchers.Default

    protected fun setApplicationContext(appContext: ApplicationContext, offlineMode: Boolean = false) {
        initInstanceOnBothThread {
            context.applicationContext = appContext
            context.isOfflineMode = offlineMode
        }
    }

    /**
     * Unlike setApplicationContext, this sets the fields once, on the calling thread only.
     */
    protected fun setAppContext(appContext: ApplicationContext, offlineMode: Boolean = false) {
        context.applicationContext = appContext
        context.isOfflineMode = offlineMode
    }

    protected fun unRegisterEvent(key: String) {
        eventBus.removeObserver(key)
    }

    protected fun unRegisterEvent(observer: Any, key: String) {
        eventBus.removeObserver(observer, key)
    }

    protected fun <T> registerEvent(observer: Any, key: String, action: (T) -> Unit, isUnique: Boolean = false) {
        // A unique registration first drops every observer under this key.
        if (isUnique) {
            eventBus.removeObserver(key)
        }
        eventBus.addObserver(observer, key, action)
    }

    /**
     * Send message event to subscriber with key, the data object will be cast to target class in subscriber
     */
    protected fun sendEvent(key: String, value: Any) {
        eventBus.post(key, value)
    }

    /**
     * Exceptions are caught and passed to onExceptionHandle, so one failing action does not cancel
     * sibling coroutines; with no handler set they are dropped. A cancellation is passed on as it is.
     */
    protected fun startCoroutine(instance: Any? = null, action: suspend () -> Any?): Job = launch {
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val detail = ErrorDetail(e)
            // The tag is the caller's trimmed class name, an empty string when no instance is
            // given, or null when the class has no qualified name.
            detail.tag = if (instance == null) {
                ""
            } else {
                instance::class.qualifiedName?.let { StringExt.trimPackageName(it) }
            }

            onExceptionHandle?.invoke(detail)
        }
    }

    /**
     * Start coroutine as new process,
     * that is made sure process still alive as parent scope finish
     */
    protected fun startCoroutineNewScope(dispatcher: CoroutineDispatcher, instance: Any? = null, action: suspend () -> Any?): Job = CoroutineScope(dispatcher).launch {
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val detail = ErrorDetail(e)
            detail.tag = if (instance == null) {
                ""
            } else {
                instance::class.qualifiedName?.let { StringExt.trimPackageName(it) }
            }

            onExceptionHandle?.invoke(detail)
        }
    }

    /**
     * Find the params array whose first element is the BaseContext,
     */
    private fun getBaseContext(params: Array<Any?>): Array<Any?> {
        val context = try {
            // regular BaseContext instance
            params[0] as BaseContext
        } catch (ex: Exception) {
            // in case support spread operator when pass parameter list
            println(ex)
            null
        }
        // When params[0] is not a BaseContext it must be a nested array, so the lookup recurses
        // into it; any other value throws a ClassCastException here.
        return context?.let { params } ?: getBaseContext(params[0] as Array<Any?>)
    }

    protected fun getApplicationContext(params: Array<Any?>) : Array<Any?> {
        val context = try {
            // regular ApplicationContext instance
            params[0] as ApplicationContext
        } catch (ex: Exception) {
            // in case support spread operator when pass parameter list
            println(ex)
            null
        }

        // Same unwrapping as for BaseContext, recursing into params[0] until an ApplicationContext
        // is found at index 0.
        return context?.let { params } ?: getApplicationContext(params[0] as Array<Any?>)
    }

    /**
     * Execute action then repeat it every repeatMs until the returned job is cancelled,
     * run it only once when repeatMs is not positive
     */
    protected fun launchPeriodicAsync(
        repeatMs: Long,
        action: suspend () -> Any?,
    ): Job {
        return startCoroutine {
            if (repeatMs <= 0) {
                action()
                return@startCoroutine null
            }

            // The loop stops only after cancellation; the delay is measured from the end of each
            // action, so the period is action time plus repeatMs.
            while (currentCoroutineContext().isActive) {
                action()
                delay(repeatMs)
            }
        }
    }

    /**
     * Run action immediately on the calling thread,
     * then run it again on the main thread
     */
    protected fun initInstanceOnBothThread(action: () -> Unit) {
        // send instance immediately
        action()

        // The action runs twice, so it must tolerate repeating, since the second run lands later
        // on the main thread.
        startCoroutineNewScope(Dispatchers.Main) {
            // save here, on main UI thread
            action()
        }
    }

    /**
     * Example: "1.2" + "." + "34" + "(" + "abc" + ")" gives "1.2.34(abc)".
     */
    val baseVersion: String get() = CoreBuildConfig().swdkVersion + "." + CoreBuildConfig().buildSwdkVersion + "(" + CoreBuildConfig().gitHash + ")"

    companion object {
        private val eventBus = EventBus.instance
        var onExceptionHandle: ((detail:ErrorDetail) -> Unit)? = null
        /**
         * Shared by all Base instances; it starts with no application context in Release mode.
         */
        var context = BaseContext(null, AppMode.Release)
            private set
    }
}
