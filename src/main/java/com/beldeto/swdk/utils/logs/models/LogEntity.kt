/*
 * Serializable logging settings extending BaseEntity; every flag starts false.
 */
package com.beldeto.swdk.utils.logs.models

import com.beldeto.swdk.auth.v2.entities.base.BaseEntity
import kotlinx.serialization.Serializable

@Serializable
class LogEntity : BaseEntity() {
    var isDebugLogEnabled: Boolean = false
    /**
     * Holds an enum name as plain text, with INFO as the default.
     */
    var logLevel: String = LogLevel.INFO.name
    var writeLogEnabled: Boolean = false
    var showThreadInfo: Boolean = false
}
