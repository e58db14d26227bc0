package com.beldeto.secure

import android.content.Context
import config.RiskConfig
import device.DeviceInfoCollector

/**
 * Entry point of the device risk collection: the Builder carries the RiskConfig handed to the
 * collector.
 */
object STRisk {
    class Builder {
        /**
         * One RiskConfig per Builder; a later callback call replaces the earlier one.
         */
        internal val config = RiskConfig()

        fun callback(callback: STRiskCallback): Builder = apply { config.callback = callback }
    }

    fun initWithOptions(context: Context, builder: Builder) {
        // Every call starts a collection with this builder's config.
        DeviceInfoCollector.instance.start(context, builder.config)
    }
}
