/*
 * Mutable settings for an applet session: four optional AbsSwdkCallback handlers plus connection
 * flags, a retry count and a pin, each with a default so callers can pass any subset by name.
 */
package com.beldeto.swdk.authv2kit.wrapper.entities

import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback

class AppletContextV2 (
    var cardConnectedAction: AbsSwdkCallback? =null,
    var disconnectHandler: AbsSwdkCallback?=null,
    var lostHandler: AbsSwdkCallback?=null,
    var accessReport: AbsSwdkCallback?=null,
    var autoConnect: Boolean=false,
    var readerHandleTapOut: Boolean=false,
    var retry: Int =0,
    var sendInitPackage: Boolean=false,
    var pin: String = ""
)
