package com.torrador.app.playback

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Single source of truth for the player time-display preference:
 * - false (default): show elapsed time
 * - true: show remaining time
 *
 * Backed by [SharedPreferences] so it survives app restarts.
 * Call [init] before any UI reads the flow.
 */
object TimeDisplayStore {
    private const val PREFS = "player_prefs"
    private const val KEY   = "show_remaining_time"

    private var preferences: SharedPreferences? = null

    /**
     * Starts false, matching the stored default, so reads before init show elapsed time.
     */
    private val _showRemaining = MutableStateFlow(false)

    /** The current toggle state, read-only from the consumer's perspective. */
    val showRemaining: StateFlow<Boolean> = _showRemaining.asStateFlow()

    /**
     * Reads the persisted toggle state. Must be called before any UI
     * reads [showRemaining].
     */
    fun init(context: Context) {
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        preferences = prefs
        // Calling init again reloads the stored value, replacing any in-memory state.
        _showRemaining.value = prefs.getBoolean(KEY, /*default=*/ false)
    }

    /** Flips the toggle and persists the new value. */
    fun toggle() {
        val next = !_showRemaining.value
        _showRemaining.value = next
        // Before init, preferences is null, so the toggle changes only the in-memory value and is
        // lost on restart. apply() writes to disk asynchronously.
        preferences?.edit()?.putBoolean(KEY, next)?.apply()
    }

    /** Composable helper that subscribes to [showRemaining] and returns its current value. */
    @Composable
    fun showRemainingState(): Boolean {
        val state by showRemaining.collectAsState()
        return state
    }
}
