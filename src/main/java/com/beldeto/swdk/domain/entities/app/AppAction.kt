/*
 * Lists the follow-up actions an app event can request, with None as the default.
 */
package com.beldeto.swdk.domain.entities.app

enum class AppAction {
    None,
    LogoutUser,
    LogoutAccount,
    RestartApp,
    ResetApp,
    ShowAlert
}
