/*
 * Stores notification switches as booleans in one shared preferences file, and passes every key
 * through keyFor so that accounts don't overlap. Each getter defaults to true, so a switch that
 * was never written reads as on. Each setter writes one key, and snapshot copies all current
 * values into a NotificationSettingsState.
 */
package com.torrador.app.notifications

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-category toggles plus the master and banner switches, persisted per account.
 * Keys are `<userId>_<type>`, so each account keeps its own settings.
 */
class NotificationPreferences(context: Context, private val userId: String) {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    var allEnabled: Boolean
        get() = preferences.getBoolean(keyFor(KEY_ALL), true)
        set(value) = preferences.edit().putBoolean(keyFor(KEY_ALL), value).apply()

    var bannersEnabled: Boolean
        get() = preferences.getBoolean(keyFor(KEY_BANNERS), true)
        set(value) = preferences.edit().putBoolean(keyFor(KEY_BANNERS), value).apply()

    /**
     * With userId "u1" and type "banners", this gives "u1_banners".
     */
    private fun keyFor(type: String): String = "${userId}_$type"

    fun isEnabled(setting: NotificationSetting): Boolean =
        preferences.getBoolean(keyFor(setting.key), true)

    /**
     * apply saves in the background, and later reads on this preferences object see the new value
     * at once.
     */
    fun setEnabled(setting: NotificationSetting, enabled: Boolean) {
        preferences.edit().putBoolean(keyFor(setting.key), enabled).apply()
    }

    fun snapshot(): NotificationSettingsState = NotificationSettingsState(
        allEnabled = allEnabled,
        bannersEnabled = bannersEnabled,
        enabledSettings = NotificationSetting.entries.filter(::isEnabled).toSet(),
    )

    private companion object {
        const val KEY_ALL = "all"
        const val KEY_BANNERS = "banners"
    }
}
