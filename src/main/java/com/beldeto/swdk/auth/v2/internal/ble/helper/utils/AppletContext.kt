/*
 * Holds mutable settings, a PIN string, a retry count and optional callbacks for other code to set
 * and read; it has no logic, and each instance creates its own CancellationToken.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.utils

import com.beldeto.swdk.utils.coroutine.CancellationToken

class AppletContext {
    var autoConnect: Boolean = false
    var token: CancellationToken = CancellationToken()
    var retry: Int = 0
    var pin: String = ""
    var disconnectHandler: (() -> Unit)? = null
    var lostHandler: (() -> Unit)? = null
    var readerHandleTapOut: Boolean = false
    var sendInitPackage: Boolean = false
    var cardConnectedAction: (()->Unit)? = null
    var accessReport: (() -> Unit)? = null
}
