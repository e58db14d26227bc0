package com.beldeto.swdk.auth.v2.base

/**
 * Marker type of the services and helpers handed out by AuthV2Manager.
 */
interface IAuthV2Base
