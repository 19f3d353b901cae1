package com.torrador.app.push

import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Guarda o alvo do último toque em notificação push, lido dos extras do
 * Intent, até ser consumido.
 */
object PushTap {
    const val EXTRA_TARGET = "push_target"
    const val EXTRA_ID = "push_target_id"

    data class Target(val target: String, val id: String)

    private val _target = MutableStateFlow<Target?>(null)
    val target: StateFlow<Target?> = _target.asStateFlow()

    fun offer(intent: Intent?) {
        /**
         * An Intent without the target extra leaves the current target untouched.
         */
        val t = intent?.getStringExtra(EXTRA_TARGET) ?: return
        /**
         * A missing id becomes an empty string.
         */
        _target.value = Target(t, intent.getStringExtra(EXTRA_ID).orEmpty())
        // Remove o extra depois de lido.
        intent.removeExtra(EXTRA_TARGET)
    }

    fun consume() {
        _target.value = null
    }
}
