/*
 * Lists the modes a BaseContext runs in; Base starts in Release.
 */
package com.beldeto.swdk.base

enum class AppMode {
    Debug,
    Release,
    Testing
}
