/*
 * Holds constants for firmware updates over BLE: timing and packet sizing, protocol status and op
 * codes, and Intel HEX record types.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.consts

internal class DfuConst {
    companion object {
        const val ONE_SECONDS_IN_MILLIS = 1000
        /**
         * Timeouts are in seconds; multiplying by ONE_SECONDS_IN_MILLIS gives 60 * 1000 = 60000 ms
         * and 400 * 1000 = 400000 ms.
         */
        const val DFU_UPDATE_FIRMWARE_TIMEOUT_IN_SECONDS = 60
        const val DFU_SERVICE_TIMEOUT_IN_SECONDS = 400
        /**
         * At PACKET_SIZE bytes, 12 packets span 12 * 20 = 240 bytes.
         */
        const val PACKETS_BEFORE_NOTIFICATION = 12
        const val PACKET_SIZE = 20
        const val MBR_SIZE = 4096
        const val MANIFEST_FILE_NAME = "manifest.json"
        const val HEX_EXTENSION = ".hex"

        //POP Parameters
        const val POLYNOMIAL = 0x1021

        //POP Op Codes
        const val DFU_STATUS_SUCCESS = 1
        /**
         * Status codes run from 1 to 6, with success at 1 rather than 0.
         */
        const val DFU_STATUS_INVALID_STATE = 2
        const val DFU_STATUS_NOT_SUPPORTED = 3
        const val DFU_STATUS_DATA_SIZE_EXCEEDS_LIMIT = 4
        const val DFU_STATUS_CRC_ERROR = 5
        const val DFU_STATUS_OPERATION_FAILED = 6

        const val OP_CODE_START_DFU_KEY = 1
        const val OP_CODE_RECEIVE_FIRMWARE_IMAGE_KEY = 3
        const val OP_CODE_VALIDATE_KEY = 4
        const val OP_CODE_ACTIVATE_AND_RESET_KEY = 5
        const val OP_CODE_RESET_KEY = 6
        /**
         * Op codes are not listed in numeric order; each value from 1 to 8 and from 16 to 19
         * appears once.
         */
        const val OP_CODE_INIT_DFU_PARAMS_KEY = 2
        const val OP_CODE_PACKET_RECEIPT_NOTIF_KEY = 17
        const val OP_CODE_PACKET_REPORT_RECEIVED_IMAGE_SIZE_KEY = 7
        const val OP_CODE_PACKET_RECEIPT_NOTIF_REQ_KEY = 8
        const val OP_CODE_RESPONSE_CODE_KEY = 16
        const val OP_CODE_GET_DFU_VERSION = 18
        const val OP_CODE_GET_BL_TYPE = 19

        //Intel Hex Record Types
        const val RECTYP_DATA = 0
        /**
         * Values 0 to 5 match the record type field of the Intel HEX format.
         */
        const val RECTYP_END_OF_FILE = 1
        const val RECTYP_EXTENDED_SEGMENT_ADDRESS = 2
        const val RECTYP_START_SEGMENT_ADDRESS = 3
        const val RECTYP_EXTENDED_LINEAR_ADDRESS = 4
        const val RECTYP_START_LINEAR_ADDRESS = 5
    }
}
