package com.beldeto.swdk.desfire.contracts

import com.beldeto.swdk.desfire.models.TransactionInfo

/** Delegate for Desfire transaction
 *
 */
interface IDesfireDelegate {
    /**  showSuccess
     * @param info is published to all subscribers
     */
    fun onSuccess(info: TransactionInfo)

    /** showError
     * @param info is published to all subscribers
     */
    fun onError(info: TransactionInfo)

    /** notify connected
     * @param info is published to all subscribers, which all handle Connected state
     */
    fun onConnected(info: TransactionInfo)

    /** notify closed is published to all subscribers, which all handle Closed state
     */
    fun onClosed()

    /**
     * Default does nothing, so implementers need not override it.
     */
    fun onSelectService(){

    }
}
