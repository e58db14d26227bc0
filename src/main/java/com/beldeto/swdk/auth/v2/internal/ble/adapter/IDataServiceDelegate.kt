/*
 * Callback contract receiving connection-state changes and raw incoming byte arrays; implementers
 * must also satisfy IAuthV2Base.
 */
package com.beldeto.swdk.auth.v2.internal.ble.adapter

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState

interface IDataServiceDelegate : IAuthV2Base {
    fun didDataServiceConnectionStateChanged(dataConnectionState: DataConnectionState)
    fun didDataReceived(data: ByteArray)
}
