/*
 * Contract where start takes a SabreDfuDataService and a timeout defaulting to 400 seconds and
 * returns a DfuError, abort is separate, and nullable handlers receive integers and DfuState
 * values.
 */
package com.beldeto.swdk.auth.v2.internal.ble.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.enums.DfuError
import com.beldeto.swdk.auth.v2.entities.adapter.enums.DfuState
import com.beldeto.swdk.auth.v2.internal.ble.dfu.dataservices.SabreDfuDataService

interface IDfuExecutorService {
    var uploadProcessHandle: ((Int) -> Unit)?
    var stateChangedHandle: ((DfuState) -> Unit)?
    suspend fun start(dfuDataService: SabreDfuDataService, timeoutSeconds: Int = 400): DfuError
    suspend fun abort()
}
