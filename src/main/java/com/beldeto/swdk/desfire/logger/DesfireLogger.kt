package com.beldeto.swdk.desfire.logger

/** Logger that prefixes messages with the current BLE identifier tag. */
object DesfireLogger {
    private var debug: ((Any, String) -> Unit)? = null
    private var privateLogger: ((Any, String) -> Unit)? = null
    private var bleGuid: String = ""

    fun setDebug(logger: ((Any, String) -> Unit)?) {
        debug = logger
    }

    fun setPrivate(logger: ((Any, String) -> Unit)?) {
        privateLogger = logger
    }

    fun d(tag: Any, msg: String) {
        debug?.let { it(tag, bleGuid + msg) }
    }

    fun p(tag: Any, msg: String) {
        privateLogger?.let { it(tag, bleGuid + msg) }
    }

    /** Generate UUID tag by taking the short DeviceDescription.identifier
     *
     * @param bleGuid: DeviceDescription.Identifier, ie "12345678-1234-1234-1234-123456789ABC"
     * @return: BLE identifier tag: "****89ABC"
     */
    fun getUuidTag(bleGuid: String): String {
        // Only the part before "::" is used, and just its last five characters, e.g. "ABCDEF::42"
        // gives "****BCDEF".
        var uuidTag = bleGuid.split("::").firstOrNull()
        uuidTag = uuidTag?.takeLast(5)
        return "****"+uuidTag
    }

    /** Generate session id
     * @return: connection session id
     */
    fun getSessionId(bleGuid: String): String {
        val split = bleGuid.split("::")
        // The session id is the second "::" field. Any later fields are ignored.
        return if (split.size > 1) {
            split[1]
        } else {
            ""
        }
    }

    /** Generate UUID tag by taking the short DeviceDescription.identifier
     * @return: BLE identifier tag + session id: ****BCDEF::00001234
     */
    fun buildUuidWithSessionId(bleGuid: String): String {
        val sessionId = getSessionId(bleGuid)
        val uuidTag = getUuidTag(bleGuid)
        // Without a session id the tag stands alone, so no trailing "::" is added.
        return if (sessionId.isEmpty()) {
            uuidTag
        } else {
            "$uuidTag::$sessionId"
        }
    }

    /* Set Based DeviceDescription Identifier, generate UUID with session ID to be added as a prefix log*/
    fun setBleGuid(uuid: String?) {
        // The prefix is built once here and prepended to every later message by d and p. Null
        // clears it.
        bleGuid = if (uuid != null) { "${buildUuidWithSessionId(uuid)} - " } else { "" }
    }
}
