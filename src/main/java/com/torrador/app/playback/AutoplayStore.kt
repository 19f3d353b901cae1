/*
 * Holds the autoplay on/off flag as a StateFlow and mirrors it to SharedPreferences. Until init
 * runs, the flow reports true, and setEnabled changes only the in-memory value without saving it.
 */
package com.torrador.app.playback

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Device-level autoplay preference, backed by SharedPreferences.
 * Defaults to ON when nothing has been saved yet.
 */
object AutoplayStore {

    private const val PREFS = "player_prefs"
    private const val KEY = "autoplay"

    private val _enabled = MutableStateFlow(true)
    val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Repeat calls return early, so a later init won't overwrite a value set since.
        if (prefs != null) return
        val p = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        _enabled.value = p.getBoolean(KEY, true)
    }

    fun setEnabled(on: Boolean) {
        _enabled.value = on
        prefs?.edit()?.putBoolean(KEY, on)?.apply()
    }
}
