package com.beldeto.swdk.auth.v2.entities.exception

/**
 * Base class for emulation exceptions, carrying a reason code.
 */
open class EmulationException(
    /**
     * error code
     */
    var reason: Short
) : Exception()
