/*
 * Implements both data-service delegate callbacks as empty bodies, so connection-state changes and
 * received bytes are accepted and then ignored.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.dataservices

import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.internal.ble.adapter.IDataServiceDelegate

class BaseDataServiceDelegate: IDataServiceDelegate {
    override fun didDataServiceConnectionStateChanged(dataConnectionState: DataConnectionState) {

    }

    override fun didDataReceived(data: ByteArray) {

    }
}
