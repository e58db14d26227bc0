/*
 * Reads one command APDU with the HF timeout into a shared reference, then clears the running
 * flag.
 */
package com.beldeto.swdk.auth.v2.implementations.helper

import com.beldeto.swdk.auth.v2.contracts.ble.ICommonService
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import kotlin.jvm.internal.Ref

private suspend fun waitAndGetResponse(
    response: Ref.ObjectRef<BleResponseContext?>,
    bleService: ICommonService,
    connectedDevice: String,
    impl: AccessHelperServiceImpl,
    isRunning: Ref.BooleanRef,
) {
    response.element = bleService.readCommandApdu(connectedDevice, impl.HF_CMD_TIMEOUT)
    // Skipped if the read throws, so the flag then stays true.
    isRunning.element = false
}
