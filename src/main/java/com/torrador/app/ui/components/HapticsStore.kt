/*
 * Holds the haptics on/off flag as a process-wide StateFlow. Once init has attached the
 * preferences, each change is also written to SharedPreferences.
 */
package com.torrador.app.ui.components

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Device-level haptics preference, backed by SharedPreferences. Defaults to ON.
 */
object HapticsStore {

    private const val PREFS = "ui_prefs"
    private const val KEY = "haptics"

    /**
     * Starts true, so readers that collect before init see the default.
     */
    private val _enabled = MutableStateFlow(true)
    val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Later calls keep the first preferences and do not reload the value.
        if (prefs != null) return
        val p = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        _enabled.value = p.getBoolean(KEY, true)
    }

    fun setEnabled(on: Boolean) {
        _enabled.value = on
        // Before init, the flow still changes but nothing is saved.
        prefs?.edit()?.putBoolean(KEY, on)?.apply()
    }
}
