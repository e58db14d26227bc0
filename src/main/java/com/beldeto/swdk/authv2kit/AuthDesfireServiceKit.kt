/*
 * Forwards each registration to the shared DesfireServiceManager.get, turning the kit's callback
 * wrapper types into the plain lambdas the manager accepts.
 */
package com.beldeto.swdk.authv2kit

import com.beldeto.swdk.auth.v2.DesfireServiceManager
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsNfcCallback
import com.beldeto.swdk.authv2kit.wrapper.callback.DesfireDataGetter
import com.beldeto.swdk.authv2kit.wrapper.callback.KtFunctionWrapper

@Suppress("unused")
class AuthDesfireServiceKit {
    fun instance(): DesfireServiceManager {
        return DesfireServiceManager.get
    }

    fun setNfcDelegate(delegate: AbsNfcCallback) {
        DesfireServiceManager.get.getNfc().setDelegate(delegate)
    }

    fun onNfcSystemSettingChanged(enabled: KtFunctionWrapper) {
        DesfireServiceManager.get.onNfcSettingChanged(enabled::invoke)
    }

    fun setDataGetter(getter: DesfireDataGetter?) {
        // The lambda is registered even when getter is null, and then returns null for every
        // request.
        DesfireServiceManager.get.setDataGetter {
            getter?.invoke(it)
        }
    }
}
