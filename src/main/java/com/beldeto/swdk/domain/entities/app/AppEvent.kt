/*
 * Mutable event record built on BaseEntity that ties an optional account and user to an action, a
 * message, a title and exception text, each paired with a code string, plus a MessageType. Both
 * actionDelay and duration start at -1.
 */
package com.beldeto.swdk.domain.entities.app

import com.beldeto.swdk.auth.v2.entities.app.AppEventProperties
import com.beldeto.swdk.auth.v2.entities.base.BaseEntity

class AppEvent : BaseEntity() {

    //#region Variables
    var accountID: Long? = null
    var eventProperties: AppEventProperties? = null
    var userID: Long? = null
    var action: AppAction = AppAction.None
    var actionDelay: Long? = -1
    var duration: Long? = -1
    var exception: String = ""
    var exceptionCode: String = ""
    var message: String = ""
    var messageCode: String = ""
    var title: String = ""
    var titleCode: String = ""
    var type: MessageType = MessageType.None
    //#endregion
}
