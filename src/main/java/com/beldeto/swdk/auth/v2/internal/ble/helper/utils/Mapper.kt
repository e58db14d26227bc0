/*
 * Copies a BluetoothPeripheral, an IBeacon or a KeyCreator into the matching V2 entity, field by
 * field, through extension functions.
 */
package com.beldeto.swdk.auth.v2.internal.ble.helper.utils

import com.beldeto.swdk.auth.v2.entities.converted.BeaconV2
import com.beldeto.swdk.auth.v2.entities.converted.BluetoothPeripheralV2
import com.beldeto.swdk.auth.v2.entities.converted.KeyCreatorV2
import com.beldeto.swdk.auth.v2.internal.ble.beacon.contracts.IBeacon
import com.beldeto.swdk.auth.v2.internal.ble.helper.apdu.KeyCreator
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral

internal object Mapper {
    fun BluetoothPeripheral.mapV2() = BluetoothPeripheralV2(name, uuid, rssi, manufacturerData, txPowerLevel, advertiseServiceUUID)
    fun IBeacon.mapV2() = BeaconV2(accuracy, major, minor, proximityUuid, rssi, sensitive)
    /**
     * Arguments are passed by position, so their order must follow the KeyCreatorV2 constructor;
     * initSuccess is read as a property and the rest through getters.
     */
    fun KeyCreator.mapV2() = KeyCreatorV2(getIdentifier(), getBeaconMajor(), getBeaconMinor(), getEnableUniversal(), initSuccess)
}
