/*
 * Reads build constants that Base's baseVersion joins as version.build(hash).
 */
package com.beldeto.swdk.base

import unnamed.BuildKonfig

class CoreBuildConfig {
    val swdkVersion = BuildKonfig.VERSION_SWDK
    val buildSwdkVersion = BuildKonfig.VERSION_SWDK_BUILD
    val gitHash = BuildKonfig.GIT_HASH
}
