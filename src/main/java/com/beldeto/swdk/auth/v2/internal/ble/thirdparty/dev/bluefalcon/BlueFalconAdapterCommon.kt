/*
 * Gates sending on one shared readiness flag. waitForPeripheral polls
 * blePeripheralAvailableForSending until it is true or its countdown runs out.
 * readyToUpdateSubscribers sets the flag to true. Both methods touch the flag only inside
 * synchronized(locker).
 */
package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon

import com.beldeto.swdk.auth.v2.base.BaseService
import com.beldeto.swdk.utils.coroutine.custom
import com.beldeto.swdk.utils.logs.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

open class BlueFalconAdapterCommon : BaseService() {

    //API 📕
    suspend fun waitForPeripheral(timeoutInMiliSeconds: Int, uuid: String = ""): Boolean {
        synchronized(locker) {
            if (blePeripheralAvailableForSending) {
                Log.v(this, "waitForPeripheral... now ready", uuid)
                return true
            } else {
                Log.v(this, "waitForPeripheral.... not ready, need wait", uuid)
            }
        }
        // The timeout is a count of loop steps, each followed by at most one 1 ms delay. A timeout
        // of 3 logs 2, 1 and 0 and delays at most twice, because no delay follows the last step. A
        // zero or negative timeout skips the loop, so only the final check decides the result.
        var time: Int = timeoutInMiliSeconds
        while (time-- > 0) {
            Log.v(this, "waitForPeripheral.... wait time: $time", uuid)
            synchronized(locker) {
                if (blePeripheralAvailableForSending) {
                    // Setting time to 0 ends the loop at the next check and skips the delay.
                    time = 0
                }
            }
            if (time > 0) {
                withContext(custom) {
                    delay(1)
                }
            }
        }
        // The flag is read again after the loop, so the result is its value at return.
        var isReady: Boolean = false
        synchronized(locker) {
            if (!blePeripheralAvailableForSending) {
                Log.v(this, "waitForPeripheral.... after wait but not ready", uuid)
            } else {
                Log.v(this, "waitForPeripheral.... after wait and now ready", uuid)
                isReady = true
            }
        }
        Log.v(this, "waitForPeripheral.... return $isReady", uuid)
        return isReady
    }

    fun readyToUpdateSubscribers() {
        synchronized(locker) {
            Log.v(this, "readyToUpdateSubscribers.....")
            blePeripheralAvailableForSending = true
        }
    }

    //INTERNAL 📓
    val locker: Any = Any()
    /**
     * The flag starts true, so waitForPeripheral returns at once unless the flag was set false
     * first.
     */
    var blePeripheralAvailableForSending = true

}
