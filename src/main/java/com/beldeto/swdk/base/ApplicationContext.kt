package com.beldeto.swdk.base

/**
 * Applicaton developer need provide ApplicationContext to base class like android context
 * SDK application will init per project so to have different instance can work to test unit
 */
typealias ApplicationContext = android.content.Context
