package app.device

import java.util.Locale
import java.util.TimeZone

/**
 * The default locale's country and language, and the default time zone id.
 */
class LocaleInfo {
    /**
     * Read once at construction, so later changes to the default locale or zone are not seen.
     */
    val country: String = Locale.getDefault().country
    val language: String = Locale.getDefault().language
    val timezone: String = TimeZone.getDefault().id
}
