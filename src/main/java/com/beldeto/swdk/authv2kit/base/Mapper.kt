/*
 * Converts between the kit's wrapper entities and the v2 library's own entities. Error details and
 * key creators go out to the kit, and applet contexts go in to the library. Each map builds a new
 * object instead of returning the source.
 */
package com.beldeto.swdk.authv2kit.base

import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.converted.KeyCreatorV2
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.AppletContext
import com.beldeto.swdk.authv2kit.wrapper.entities.AppletContextV2
import com.beldeto.swdk.authv2kit.wrapper.entities.BleResponseContextV2
import com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2
import com.beldeto.swdk.authv2kit.wrapper.entities.KeyCreatorKit
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2 as ConvertedErrorDetailV2

object Mapper {
    fun map(e: ConvertedErrorDetailV2): ErrorDetailV2 = with(e) {
        // The numeric error code is passed on as its decimal string, so a code of 42 becomes "42".
        ErrorDetailV2(errorCode.value.toString(), message, description = description)
    }

    fun map(k: KeyCreatorV2): KeyCreatorKit {
        return k.let { keyCreator ->
            KeyCreatorKit(
                keyCreator.identifier,
                keyCreator.beaconMajor?.toInt(),
                keyCreator.beaconMinor?.toInt(),
                keyCreator.enableUniversal,
                keyCreator.initSuccess
            )
        }
    }

    fun map(a: AppletContextV2): AppletContext = with(a) {
        AppletContext().also {
            // Each handler is wrapped in a lambda that reads the source's handler only when it
            // fires. A null handler is then skipped silently.
            it.cardConnectedAction = {
                this.cardConnectedAction?.invoke()
            }
            it.disconnectHandler = {
                this.disconnectHandler?.invoke()
            }
            it.lostHandler = {
                this.lostHandler?.invoke()
            }
            it.accessReport = {
                this.accessReport?.invoke()
            }
            it.autoConnect = this.autoConnect
            it.readerHandleTapOut = this.readerHandleTapOut
            it.retry = this.retry
            it.sendInitPackage = this.sendInitPackage
            it.pin = this.pin
        }
    }

    fun map(r: BleResponseContext?): BleResponseContextV2 {
        // A null response gives an empty default instance instead of failing.
        if (r == null) return BleResponseContextV2()
        return BleResponseContextV2().also {
            it.uuid = r.uuid
            // A null flag reads as false, because only true passes the == true check.
            it.isOverDesfire = r.isOverDesfire == true
            it.response = r.responseString()
        }
    }
}
