package com.beldeto.swdk.auth.v2.entities.adapter.enums

/**
 * value is only a constructor parameter, not a property, so a code cannot be read back from an
 * entry.
 */
enum class DfuError(value: Long) {
    /* No Error */
    None(0x0000),

    /* Error code returned by the Remote DFU Target */
    RemoteSuccess(0x0001),
    RemoteInvalidState(0x0002),
    RemoteNotSupported(0x0003),
    RemoteDataExceedsLimit(0x0004),
    RemoteCrcError(0x0005),
    RemoteOperationFailed(0x0006),
    ManualCancelled(0x0007),

    /* Errors generated bu the DFU Service */
    FileNotSpecified(0x0065),
    FileInvalid(0x0066),
    ExtendedInitPacketRequired(0x0067),
    InitPacketRequired(0x0068),

    /* Connection state error */
    FailedToConnect(0x00C9),
    DeviceDisconnected(0x00CA),

    /*Errors present in the DFU SDK*/
    ServiceDiscoveryFailed(0x012D),
    DeviceNotSupported(0x012E),
    ReadingVersionFailed(0x012F),
    EnablingControlPointFailed(0x0130),
    WritingCharacteristicFailed(0x0131),
    ReceivingNotificatinoFailed(0x0132),
    UnsupportedResponse(0x0133),
    BytesLost(0x0134),

    /* ZIP file-parsing error */
    ZipNoManifest(0x0191),
    ZipInvalidManifest(0x0192),
    ZipFileNotFound(0x0193),
    ZipTypeNotFound(0x0194),

    /**
     * Timeout and JumpToBootLoader start a separate block at 0x01F5, with no heading.
     */
    Timeout(0x01F5),
    JumpToBootLoader(0x01F6);
}
