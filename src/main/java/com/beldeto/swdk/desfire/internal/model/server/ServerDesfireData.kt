package com.beldeto.swdk.desfire.internal.model.server

import com.beldeto.swdk.desfire.internal.extensions.bytesToInt
import com.beldeto.swdk.desfire.internal.extensions.isNullOrEmpty
import com.beldeto.swdk.desfire.internal.model.DESFireError
import com.beldeto.swdk.desfire.internal.model.desfireCheck
import com.beldeto.swdk.desfire.internal.utils.TlvUtil

/**
 * This class will store the data used for communicate between the card and the server.
 *
 * @property uid The serial number
 * @property appId The identify of the application
 * @property transportKeyNum the key number that will be used to authenticate
 * @property transportKeyValue The value of the key
 * @property nextState the next [CommandState]: determine what will be do next
 * @property sessionData The session data
 */
data class ServerDesfireData(
  val uid: ByteArray? = null,
  val appId: ByteArray? = null,
  val transportKeyNum: Int? = null,
  val transportKeyValue: ByteArray? = null,
  val nextState: CommandState = CommandState.GET_UID,
  val sessionData: SessionData? = null
) {

  init {
    validate()
  }

  constructor(uid: String,
              appId: String,
              transportKeyNum: Int,
              transportKeyValue: String
  ) : this(uid.toBytes(), appId.toBytes(), transportKeyNum, transportKeyValue.toBytes())

  /**
   * Check if the data fields are valid or not when creating new instance
   */
  private fun validate() {
    // Once at AUTH_PART_2 or later the fields are not checked, so a restored late state may carry
    // null uid, appId or key.
    if (nextState.index >= CommandState.AUTH_PART_2.index) {
      return
    }
    desfireCheck(!uid.isNullOrEmpty(), DESFireError.InternalError("Uid must not empty"))
    desfireCheck(!appId.isNullOrEmpty(), DESFireError.InternalError("AppId must not empty"))
    // The key number is saved as one byte, so 0..9 always fits.
    desfireCheck(transportKeyNum in 0..9,
                 DESFireError.InternalError("TransportKey Number must in range 0-9"))
    desfireCheck(!transportKeyValue.isNullOrEmpty(),
                 DESFireError.InternalError("TransportKey must not empty"))
    // UNKNOWN has index -1, so it never skips validation above and is always rejected here once
    // the field checks pass.
    desfireCheck(nextState != CommandState.UNKNOWN,
                 DESFireError.InternalError("Init state or previous state is error"))
  }

  /**
   * Converting this object into byte array data
   *
   * @return byte array data
   */
  fun toByteArray(): ByteArray {
    // Null fields are passed to TlvUtil as is; the state is written by ordinal, not by index, so
    // GET_UID is written as 1.
    return TlvUtil.create(TAG_UID, uid) +
      TlvUtil.create(TAG_APP_ID, appId) +
      TlvUtil.create(TAG_KEY_NUM, transportKeyNum?.let { byteArrayOf(it.toByte()) }) +
      TlvUtil.create(TAG_KEY_VALUE, transportKeyValue) +
      TlvUtil.create(TAG_STATE, byteArrayOf(nextState.ordinal.toByte())) +
      TlvUtil.create(TAG_SESSION, sessionData?.toBytes())
  }

  /**
   * Overridden because a data class compares ByteArray fields by reference; these compare their
   * contents.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ServerDesfireData) return false

    if (!isUidEqual(other)) return false
    if (!isAppIdEqual(other)) return false
    if (transportKeyNum != other.transportKeyNum) return false
    if (!isTransportKeyValueEqual(other)) return false
    if (nextState != other.nextState) return false
    if (sessionData != other.sessionData) return false

    return true
  }

  /**
   * Uses content hashes so that equal contents give equal hashes, matching equals.
   */
  override fun hashCode(): Int {
    var result = uid?.contentHashCode() ?: 0
    result = 31 * result + (appId?.contentHashCode() ?: 0)
    result = 31 * result + (transportKeyNum ?: 0)
    result = 31 * result + (transportKeyValue?.contentHashCode() ?: 0)
    result = 31 * result + nextState.hashCode()
    result = 31 * result + (sessionData?.hashCode() ?: 0)
    return result
  }

  private fun isUidEqual(other: ServerDesfireData): Boolean {
    if (uid != null) {
      if (other.uid == null) return false
      if (!uid.contentEquals(other.uid)) return false
    } else if (other.uid != null) return false
    return true
  }

  private fun isAppIdEqual(other: ServerDesfireData): Boolean {
    if (appId != null) {
      if (other.appId == null) return false
      if (!appId.contentEquals(other.appId)) return false
    } else if (other.appId != null) return false
    return true
  }

  private fun isTransportKeyValueEqual(other: ServerDesfireData): Boolean {
    if (transportKeyValue != null) {
      if (other.transportKeyValue == null) return false
      if (!transportKeyValue.contentEquals(other.transportKeyValue)) return false
    } else if (other.transportKeyValue != null) return false
    return true
  }

  override fun toString(): String {
    return "ServerDesfireData(uid=${uid?.contentToString()}, " +
      "appId=${appId?.contentToString()}, " +
      "transportKeyNum=$transportKeyNum, " +
      "transportKeyValue=${transportKeyValue?.contentToString()}, " +
      "nextState=$nextState, " +
      "sessionData=$sessionData)"
  }

  companion object {

    /**
     * Spaces are removed and every two characters become one byte, e.g. "0A 1B" gives [0x0A,
     * 0x1B]; a non-hex pair throws NumberFormatException.
     */
    private fun String.toBytes(): ByteArray {
      return this.replace(" ", "")
        .chunked(2)
        .map { it.uppercase().toInt(16).toByte() }
        .toByteArray()
    }

    const val TAG_UID = 0
    const val TAG_APP_ID = 1
    const val TAG_KEY_NUM = 2
    const val TAG_KEY_VALUE = 3
    const val TAG_STATE = 4
    const val TAG_SESSION = 5

    /**
     * Convert a byte array into this object
     *
     * @param hex the byte array provide data to convert
     * @return [ServerDesfireData]
     */
    fun fromByteArray(hex: ByteArray): ServerDesfireData {
      val parsed = TlvUtil.parse(hex)
      return ServerDesfireData(
        uid = parsed[TAG_UID],
        appId = parsed[TAG_APP_ID],
        transportKeyNum = parsed[TAG_KEY_NUM]?.bytesToInt(),
        transportKeyValue = parsed[TAG_KEY_VALUE],
        nextState = parsed[TAG_STATE]?.bytesToInt()?.let { CommandState.values()[it] }
          ?: CommandState.WRITE_DATA,
        sessionData = SessionData.fromBytes(parsed[TAG_SESSION])
      )
    }
  }
}
