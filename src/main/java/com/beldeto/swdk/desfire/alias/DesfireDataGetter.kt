/*
 * Names a function type that maps a Long to a list of DesfireDataWrapper.
 */
package com.beldeto.swdk.desfire.alias

import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper

typealias DesfireDataGetter = (Long) -> List<DesfireDataWrapper>
