/*
 * Receives firmware-update callbacks: state changes as DfuState values and progress as a
 * percentage.
 */
package com.beldeto.swdk.auth.v2.entities.adapter

import com.beldeto.swdk.auth.v2.entities.adapter.enums.DfuState

interface IUpdateFirmwareDelegate {
    fun updateStateEvent(state: DfuState)
    fun updateProgressEvent(percent: Int)
}
