/*
 * Holds one string constant whose value equals its own name.
 */
package com.beldeto.swdk.base.event

internal class Const {
    companion object{
        const val EVENT_DEFAULT_KEY = "EVENT_DEFAULT_KEY"
    }
}
