package com.beldeto.swdk.base

/**
 * To have reference of UI object, the value will set in main UI thread
 */
typealias UIContext = android.app.Activity
