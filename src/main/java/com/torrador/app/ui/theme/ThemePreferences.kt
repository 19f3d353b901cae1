/*
 * Stores the light-theme choice in a private preferences file, and loadLightTheme returns false
 * until a value is saved.
 */
package com.torrador.app.ui.theme

import android.content.Context

class ThemePreferences(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("appearance", Context.MODE_PRIVATE)

    fun loadLightTheme(): Boolean = preferences.getBoolean(KEY_LIGHT_THEME, false)
    fun setLightTheme(enabled: Boolean) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putBoolean(KEY_LIGHT_THEME, enabled).apply()
    }

    private companion object {
        const val KEY_LIGHT_THEME = "light_theme"
    }
}
