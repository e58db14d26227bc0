/*
 * Shortens a type name by stripping fixed substrings and keeping only the text after the last dot.
 */
package com.beldeto.swdk.base.extensions

class StringExt{
    companion object{
        /**
         * Example: "com.beldeto.swdk.a.Foo.Companion" becomes "a.Foo" and then "Foo". Null or
         * empty input gives an empty string.
         */
        fun String?.trimPackageName():String{
            return if(this.isNullOrEmpty()) ""
            else this.replace("com.beldeto.swdk.","")
                .replace("SafetrustWallet","")
                .replace("<","")
                .replace(">","")
                .replace(".Companion","")
                .split(".")
                .let { it[it.size - 1] }
        }

        /**
         * Both functions would otherwise compile to the same JVM signature taking one String.
         */
        @JvmName("trimName")
        fun trimPackageName(name: String?) = name.trimPackageName()
    }

}
