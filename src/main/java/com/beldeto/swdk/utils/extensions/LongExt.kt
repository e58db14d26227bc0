/*
 * Long helpers: convertToString gives null for both null and 0 and decimal text otherwise; tick
 * gives the milliseconds from this epoch timestamp to now on the kotlinx Clock, tagged with the
 * count, e.g. "15 ms | index: 2".
 */
package com.beldeto.swdk.utils.extensions

import kotlinx.datetime.Clock

class LongExt {
    companion object {
        fun Long?.convertToString(): String? {
            val value = this ?: 0
            return if (value == 0L) null else value.toString()
        }

        fun Long.tick(count: Int = 0): String {
            val now = Clock.System.now().toEpochMilliseconds()
            val difference: Long = now - this
            return "$difference ms | index: $count"
        }
    }
}
