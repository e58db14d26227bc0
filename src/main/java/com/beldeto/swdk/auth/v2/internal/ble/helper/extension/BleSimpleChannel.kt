/*
 * Latches one Boolean signal. trySend records the value and offers it to a one-slot channel, and
 * receive either returns the recorded value at once or suspends until trySend runs.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.extension

import com.beldeto.swdk.utils.logs.Log
import kotlinx.coroutines.channels.Channel

class BleSimpleChannel {
    private val receiver = Channel<Boolean>(1)
    /**
     * Never reset, so after the first trySend every receive returns the latest value without
     * touching the channel.
     */
    private var receivedValue: Boolean? = null
    fun trySend(value: Boolean)
    {
        receivedValue = value
        Log.v(this,"trySend===value=$value ")
        receiver.trySend(value)
        Log.v(this,"trySend===value completed")
    }

    suspend fun receive(): Boolean {
        receivedValue?.let {
            Log.v(this,"receive.......return: $it")
            return it
        }
        var ret = true
        Log.v(this, "wait.......receive")
        Log.v(this, "wait.......receive...completed")
        try {
            ret = receiver.receive().also {
                Log.v(this,"after wait.......ret: $it")
            }
        }
        finally {
            Log.v(this, "receive.......return: $receivedValue")
        }
        return ret
    }

    fun isReceive(): Boolean{
        return receivedValue != null
    }
}
