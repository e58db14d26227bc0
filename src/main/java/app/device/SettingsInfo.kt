/*
 * Reads a fixed set of global, secure and system settings through the given ContentResolver, once
 * each at construction. The raw string values are kept without parsing, so the flags and numbers
 * stay text.
 */
package app.device

import android.content.ContentResolver
import android.provider.Settings
import device.probe.SafeRunner

/**
 * Global, secure and system settings that tell of debugging, proxies and assistive tools; null
 * where a setting is unset or unreadable.
 */
class SettingsInfo(resolver: ContentResolver) {
    /**
     * A lookup that throws also gives null, the same value Settings returns for an absent entry,
     * so callers cannot tell the two cases apart.
     */
    private fun read(get: () -> String?): String? = SafeRunner.runSafely(get, null)

    /**
     * Each property is evaluated in declaration order while the object is built, so the resolver
     * is queried once per setting and the values never refresh afterwards.
     */
    val adbEnabled = read { Settings.Global.getString(resolver, Settings.Global.ADB_ENABLED) }
    val developmentSettingEnabled =
        read { Settings.Global.getString(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) }
    val httpProxy = read { Settings.Global.getString(resolver, Settings.Global.HTTP_PROXY) }
    val dataRoaming = read { Settings.Global.getString(resolver, Settings.Global.DATA_ROAMING) }
    val allowMockLocation =
        read { Settings.Secure.getString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION) }
    val accessibilityEnabled =
        read { Settings.Secure.getString(resolver, Settings.Secure.ACCESSIBILITY_ENABLED) }
    val defaultInputMethod =
        read { Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD) }
    val touchExplorationEnabled =
        read { Settings.Secure.getString(resolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED) }
    /**
     * System settings are also kept as text; for example, a brightness of 128 is held as "128".
     */
    val screenBrightness =
        read { Settings.System.getString(resolver, Settings.System.SCREEN_BRIGHTNESS) }
    val screenOffTimeout =
        read { Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT) }
}
