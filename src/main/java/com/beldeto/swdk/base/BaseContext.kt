/*
 * Holds the shared app context, mode and offline flag; Base's setters fill them.
 */
package com.beldeto.swdk.base

class BaseContext(
    var applicationContext: ApplicationContext?,
    var appMode: AppMode,
    var isOfflineMode: Boolean = false
)
