/*
 * Implements ISharingBase; shareLog suspends and receives a zip file path and title.
 */
package com.beldeto.swdk.utils.logs

import com.beldeto.swdk.utils.base.ISharingBase

class LogSharingHelper constructor(
    applicationContext: Any?
) : ISharingBase {

    suspend fun shareLog(
        zipFilePath: String,
        title: String,
    ) {
    }
}
