/*
 * Invoking this sets the shared shown flag to true; the coroutine scope argument goes unused.
 */
package com.torrador.app.ui.messages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ChatContextMenuShowEffect(private val shown: MutableState<Boolean>) {
    suspend operator fun invoke(scope: CoroutineScope) { shown.value = true }
}
