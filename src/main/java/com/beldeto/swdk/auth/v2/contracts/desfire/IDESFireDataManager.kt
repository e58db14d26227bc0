/*
 * Contract for supplying DESFire credential data: a (Long) -> BleDesfireData? getter and a string
 * list can be set, then read back by credential system id.
 */
package com.beldeto.swdk.auth.v2.contracts.desfire

import com.beldeto.swdk.auth.v2.base.IAuthV2Base
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper

public interface IDESFireDataManager : IAuthV2Base {

    fun setDataGetter(getter: ((Long) -> BleDesfireData?)?)

    fun setHceData(data: List<String>?)

    fun getBleData(credentialSystemId: Long): BleDesfireData?

    fun getHceData(credentialSystemId: Long): List<DesfireDataWrapper>

    fun isExistBleData(): Boolean
}
