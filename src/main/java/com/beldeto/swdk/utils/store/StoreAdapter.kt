/*
 * Declares StoreAdapter, an ISharingBase that holds the Application and adds no members of its
 * own.
 */
package com.beldeto.swdk.utils.store

import android.app.Application
import com.beldeto.swdk.utils.base.ISharingBase

class StoreAdapter(val app: Application) : ISharingBase
