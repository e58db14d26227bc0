/*
 * Maps integer error codes to named cases, grouped into normal, connection, Bluetooth and internal
 * ranges. getFromValue turns a raw number back into a case.
 */
package com.beldeto.swdk.auth.v2.entities.converted

/// Error codes exposed to callers, grouped by kind as below.
enum class ErrorCodeV2(val value: Int) {
    // Normal
    UnHandle(0),
    Success(1),
    Fail(2),

    // Connection
    Connect(35),
    Disconnect(36),

    // Bluetooth Event
    BleIgnore(82),
    BleBusy(83),
    BleLicense(84),
    BleCredentialExpiry(85),
    BleConnectionTimeout(86),
    BleConnectToService(87),
    BleConnectToServiceTimeout(88),
    BleConnectToCharacteristic(89),
    BleConnectToCharacteristicTimeout(90),
    BleReading(91),
    BleReadingTimeout(92),
    BleWriting(93),
    BleWritingTimeout(94),
    BleStartUpdate(95),
    BleStopUpdate(96),
    BleRequirePasscode(97),
    BleTimeout(98),
    BleWrongSensorKey(99),
    BleInvalidData(100),
    BleInvalidCredential(101),
    BleAuthenticationWithBioFailed(102),
    BleBluetoothOff(103),

    // Internal
    NotFoundExchanger(10000),
    NotFoundConnectedDevice(10001),
    WriteDataError(10002),
    ReadDataError(10003),
    StartServiceError(10004),
    DeviceAlreadyDisconnected(10005),
    NotFoundDesfireDataManager(10006);

    companion object {
        fun getFromValue(value: Int?): ErrorCodeV2 {
            // Searches every case in turn. A null or unmatched value, such as 3, falls back to
            // UnHandle rather than throwing, so callers never receive null.
            return values().firstOrNull { it.value == value } ?: UnHandle
        }
    }
}
