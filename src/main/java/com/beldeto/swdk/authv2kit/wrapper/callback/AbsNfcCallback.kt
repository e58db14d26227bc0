/*
 * Abstract IDesfireDelegate base whose onSelectService override only forwards to the interface
 * default.
 */
package com.beldeto.swdk.authv2kit.wrapper.callback

import com.beldeto.swdk.desfire.contracts.IDesfireDelegate

abstract class AbsNfcCallback : IDesfireDelegate {
    override fun onSelectService() {
        super.onSelectService()
    }
}
