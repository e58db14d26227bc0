/*
 * Marker interface with no members, and UtilsManager only builds types that implement it.
 */
package com.beldeto.swdk.utils.base

interface ISharingBase
