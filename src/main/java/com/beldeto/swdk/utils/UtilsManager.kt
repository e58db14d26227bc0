/*
 * Creates helpers that implement ISharingBase, picking the class from the KClass passed as
 * contract and building it from the first extra parameter. Callers go through the shared companion
 * instance, which dispatches on the class and casts the result to the requested type.
 */
package com.beldeto.swdk.utils

import android.app.Application
import com.beldeto.swdk.base.Base
import com.beldeto.swdk.base.BaseContext
import com.beldeto.swdk.utils.base.ISharingBase
import com.beldeto.swdk.utils.file.FileAdapter
import com.beldeto.swdk.utils.logs.LogSharingHelper
import com.beldeto.swdk.utils.permission.PermissionAdapter
import com.beldeto.swdk.utils.store.StoreAdapter
import kotlin.reflect.KClass

class UtilsManager : Base() {

    /**
     * Always delegates to the shared companion instance, whatever object it is called on.
     */
    fun <T : ISharingBase> getInstance(contract: Any, vararg params: Any?): T {
        return instance.doGetInstance(contract, *params)
    }

    private fun <T : ISharingBase> doGetInstance(contract: Any?, vararg params: Any?): T {
        var sharingBase: ISharingBase?
        when (contract) {
            LogSharingHelper::class -> {
                val applicationContext = params[0] as Application
                sharingBase = LogSharingHelper(applicationContext)
            }

            StoreAdapter::class -> {
                val app = params[0] as Application
                sharingBase = StoreAdapter(app)
            }

            PermissionAdapter::class -> {
                val context = params[0] as BaseContext
                sharingBase = PermissionAdapter(context)
            }

            FileAdapter::class -> {
                val context = params[0] as BaseContext
                sharingBase = FileAdapter(context)
            }

            else -> {
                throw Exception("${(contract as KClass<*>).simpleName} has no implementation")
            }
        }
        // Unchecked cast: if T differs from the built class, the failure shows only where the
        // caller uses the result.
        return sharingBase as T
    }

    companion object {

        //#region Variables
        val instance = UtilsManager()
        //#endregion
    }

    fun updateApplicationContext(applicationContext: Application) {
        setAppContext(applicationContext)
    }
}
