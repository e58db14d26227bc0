/*
 * Connects host card emulation APDU traffic to a cached DESFire reducer and turns the reducer's
 * callbacks into one reported outcome per transaction. Each accepted command arms the TIMEOUT
 * timer. When that timer fires, the stored TransactionInfo goes to the outer delegate and is then
 * cleared. A service selection made while a transaction id is still held sets an anti-passback
 * lock, which the ANTI_PASSBACK timer later lifts. All of this state lives in companion fields, so
 * every instance shares it.
 */
package com.beldeto.swdk.auth.v2.service.desfire

import android.app.Application

import com.beldeto.swdk.auth.v2.AuthV2Manager
import com.beldeto.swdk.auth.v2.contracts.desfire.IDESFireDataManager
import com.beldeto.swdk.auth.v2.contracts.desfire.IDesfireAuthService
import com.beldeto.swdk.auth.v2.internal.hardware.nfc.NfcManager
import com.beldeto.swdk.auth.v2.internal.utils.TimeoutUtil
import com.beldeto.swdk.desfire.contracts.IDesfireDelegate
import com.beldeto.swdk.desfire.contracts.IDesfireReducer
import com.beldeto.swdk.desfire.internal.apdu.Sw2
import com.beldeto.swdk.desfire.internal.extensions.responseApdu
import com.beldeto.swdk.desfire.logger.DesfireLogger
import com.beldeto.swdk.desfire.models.TransactionInfo
import com.beldeto.swdk.utils.logs.Log

class HceDesfireAuthService(private val context: Application) : IDesfireAuthService {

    companion object {
        internal var delegate: IDesfireDelegate? = null
        internal var transaction: TransactionInfo? = null
        /**
         * A value of -1 means no transaction is held. It takes the transaction id on connect,
         * success or error, and both timers reset it.
         */
        internal var transactionHolder: Long = -1L
        internal var inAntiPassback: Boolean = false
        private const val ANTI_PASSBACK: String = "antipassback"
        private const val ANTI_PASSBACK_VALUE = 700L
        private const val TIMEOUT: String = "timeout"
        private const val TIMEOUT_VALUE = 300L
    }

    private var processor: IDesfireReducer? = null

    init {
        DesfireLogger.setBleGuid("HCE")
        DesfireLogger.setDebug(Log.Companion::d)
        DesfireLogger.setPrivate(Log.Companion::v)
        // The listener receives the key that was passed to setTimeout, and that key picks the
        // branch.
        TimeoutUtil.setTimeoutListener {
            when (it) {
                TIMEOUT -> {
                    Log.d(this, "end transaction Info = ${transaction?.toString()}")
                    transactionHolder = -1L

                    transaction?.let { info ->
                        when {
                            // A success count above zero takes priority, so info that also carries
                            // an error is reported only as success. Info with neither a success
                            // nor an error is dropped without any callback.
                            info.successCount > 0 -> {
                                Log.d(this, "onSuccess = $transaction")
                                delegate?.onSuccess(info)
                            }

                            info.error != null -> {
                                Log.d(this, "onError = $transaction")
                                delegate?.onError(info)
                            }

                            else -> {}
                        }
                    }

                    // Cleared so the next expiry does not report the same transaction again.
                    transaction = null
                }
                ANTI_PASSBACK -> {
                    Log.d(this, "Desfire: end anti passback")
                    inAntiPassback = false
                    transactionHolder = -1L
                    // Ends the reducer session when the lock lifts.
                    processor?.close()
                }
            }
        }
    }

    override fun setDelegate(delegate: IDesfireDelegate?) {
        Companion.delegate = delegate
    }

    override fun processCommand(apdu: ByteArray): ByteArray {
        return if (inAntiPassback) {
            Log.d(this, "inAntiPassback, cmd = ${apdu.joinToString("") { "%02x".format(it) }}")
            // While the lock is set, no command reaches the reducer and the TIMEOUT timer is not
            // re-armed.
            Sw2.STATE_LOCK.responseApdu().bytes
        } else {
            TimeoutUtil.setTimeout(TIMEOUT, TIMEOUT_VALUE)
            // Any exception, including one thrown while building the reducer, becomes a
            // CMD_NOT_SUPPORTED reply, so the reader still gets an answer.
            runCatching {
                getAuthenticator().processCommand(apdu)
            }
                .getOrElse {
                    Log.e(this, it.message ?: "CMD_NOT_SUPPORTED")
                    Sw2.CMD_NOT_SUPPORTED.responseApdu().bytes
                }
        }
    }

    override fun close() {
        processor?.close()
        Log.d(this, "closed service")
    }

    override fun getAuthenticator(): IDesfireReducer {
        // Built once from the NFC uid on the first call and then reused. The lambda fetches HCE
        // data from the data manager each time the reducer asks for it.
        return processor ?: IDesfireReducer.create(
            NfcManager.get.getUid(),
            {
                AuthV2Manager()
                    .getInstance(IDESFireDataManager::class, context)
                    .getHceData(it)
            },
            object : IDesfireDelegate {
                override fun onSelectService() {
                    Log.v(this, "onSelectService -> anti passback = $inAntiPassback, transaction holder = $transactionHolder")
                    // Every selection arms the anti-passback timer. The lock itself is set only
                    // when an earlier transaction still holds an id because its TIMEOUT expiry has
                    // not yet run.
                    TimeoutUtil.setTimeout(ANTI_PASSBACK, ANTI_PASSBACK_VALUE)
                    // A new selection while a transaction is still held starts the anti-passback lock
                    if (transactionHolder != -1L) { inAntiPassback = true }
                }

                override fun onConnected(info: TransactionInfo) {
                    // Connection is forwarded to the outer delegate at once, unlike success and
                    // error.
                    delegate?.onConnected(info)
                    Log.d(this, "onConnected = $info")
                    transactionHolder = info.id
                }

                // Only stored here, and delivered when the TIMEOUT timer fires. A later success or
                // error in the same window replaces this one.
                override fun onError(info: TransactionInfo) {
                    transactionHolder = info.id
                    transaction = info
                }

                override fun onSuccess(info: TransactionInfo) {
                    transactionHolder = info.id
                    transaction = info
                }

                override fun onClosed() {
                    Log.v(this, "onClosed = $transaction")
                    // Forwarded directly, independent of the timers.
                    delegate?.onClosed()
                }
            }
        ).also { this.processor = it }
    }
}
