package com.torrador.app.feedback

import android.content.Context
import android.content.SharedPreferences

internal object FeedbackPromptStore {
    private const val PREFS = "feedback_prompt"
    private const val KEY_PLAYED = "has_played"
    private const val KEY_OPENS = "app_opens"
    private const val KEY_SNOOZED_UNTIL = "snoozed_until"
    private const val KEY_SETTLED = "settled"

    private const val MIN_OPENS = 5
    private const val SNOOZE_MS = 7L * 24 * 60 * 60 * 1000 // 7 días

    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        if (preferences != null) return
        preferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /** Incrementa el contador de aperturas de la app, hasta pasar de MIN_OPENS. */
    fun recordOpen() {
        // Before init, every call here does nothing and shouldAsk returns false.
        val prefs = preferences ?: return
        val opens = prefs.getInt(KEY_OPENS, 0)
        // Stops counting once it passes MIN_OPENS (it stays at 6), because shouldAsk only checks
        // for at least 5.
        if (opens <= MIN_OPENS) prefs.edit().putInt(KEY_OPENS, opens + 1).apply()
    }

    /** Marca que el usuario ya ha reproducido algo. */
    fun recordPlayed() {
        val prefs = preferences ?: return
        if (!prefs.getBoolean(KEY_PLAYED, false)) prefs.edit().putBoolean(KEY_PLAYED, true).apply()
    }

    fun shouldAsk(now: Long = System.currentTimeMillis()): Boolean {
        val prefs = preferences ?: return false
        if (prefs.getBoolean(KEY_SETTLED, false)) return false
        if (!prefs.getBoolean(KEY_PLAYED, false)) return false
        if (prefs.getInt(KEY_OPENS, 0) < MIN_OPENS) return false
        val snoozedUntil = prefs.getLong(KEY_SNOOZED_UNTIL, 0L)
        // With no snooze stored, the default of 0 makes this true.
        return now >= snoozedUntil
    }

    fun snooze(now: Long = System.currentTimeMillis()) {
        // Snoozing at t ms moves the next allowed ask to t + 604,800,000 ms.
        preferences?.edit()?.putLong(KEY_SNOOZED_UNTIL, now + SNOOZE_MS)?.apply()
    }

    /** No se vuelve a preguntar nunca más. */
    fun settle() {
        preferences?.edit()?.putBoolean(KEY_SETTLED, true)?.apply()
    }

    /**
     * Aplica el estado "settled" de la cuenta: si es true, nunca se vuelve a pedir.
     */
    fun applyAccountSettled(settled: Boolean) {
        // False never clears a settled flag that is already stored.
        if (settled) settle()
    }
}
