package com.torrador.app.update

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists when the update manifest was last checked and which version
 * (if any) the user dismissed, via SharedPreferences.
 */
object UpdateManifestStore {
    private const val PREFS = "update_check"
    private const val KEY_LAST_CHECK = "last_check_at"
    private const val KEY_DISMISSED = "dismissed_version_code"

    private const val CHECK_INTERVAL_MS = 24L * 60 * 60 * 1_000

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs != null) return
        prefs =
            context.applicationContext.getSharedPreferences(
                PREFS,
                Context.MODE_PRIVATE,
            )
    }

    /**
     * True when at least 24h elapsed since the last manifest check.
     * A last-check timestamp in the future (clock moved backwards)
     * reads as due, so a skewed device never permanently disables
     * checks.
     */
    fun isDueForCheck(now: Long = System.currentTimeMillis()): Boolean {
        val lastCheck = prefs?.getLong(KEY_LAST_CHECK, 0L) ?: 0L
        return lastCheck > now || now - lastCheck >= CHECK_INTERVAL_MS
    }

    /** Stamps now as the last successful manifest check. */
    fun markChecked(now: Long = System.currentTimeMillis()) {
        prefs?.edit()?.putLong(KEY_LAST_CHECK, now)?.apply()
    }

    /** Remembers that [versionCode] was dismissed so it is not re-shown. */
    fun dismiss(versionCode: Int) {
        prefs?.edit()?.putInt(KEY_DISMISSED, versionCode)?.apply()
    }

    /** True when a version at or above [versionCode] was dismissed. */
    fun isDismissed(versionCode: Int): Boolean = (prefs?.getInt(KEY_DISMISSED, 0) ?: 0) >= versionCode
}
