package com.beldeto.swdk.auth.v2.service.helper.pacs.utils

class StringUtils {

    companion object {

        /**
         * Gets a substring from the specified String avoiding exceptions.
         *
         *
         * A `null` String will return `null`. An empty ("")
         * String will return "".
         *
         * <pre>
         * StringUtils.substring(null, *)      = null
         * StringUtils.substring("", *)        = ""
         * StringUtils.substring("abc", 0)     = "abc"
         * StringUtils.substring("abc", 2)     = "c"
         * StringUtils.substring("abc", 4)     = ""
         * StringUtils.substring("abc", -2)    = "bc"
         * StringUtils.substring("abc", -4)    = "abc"
        </pre> *
         *
         * @param str   the String to get the substring from, may be null
         * @param start the position to start from, negative means
         * count back from the end of the String by this many characters
         * @return substring from start position, `null` if null String input
         */
        fun substring(str: String?, start: Int): String? {
            if (str == null) return null

            // handle negatives, which means last n characters
            var startIdx = start
            // For example, -2 on "abc" gives index 1, so "bc".
            if (startIdx < 0) startIdx = str.length + startIdx // remember start is negative
            // A negative offset longer than the string clamps to the start, so the whole string is
            // returned.
            if (startIdx < 0) startIdx = 0
            // A start past the end gives "" instead of throwing; a start equal to the length also
            // gives "".
            if (startIdx > str.length) return ""
            return str.substring(startIdx)
        }


    }
}
