package com.torrador.app

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Keeps awaiting pointer events forever, so touches land here
 * instead of reaching the content below.
 */
private suspend fun BlockTouchesBelow(scope: PointerInputScope) {
    scope.awaitPointerEventScope {
        // Never returns normally. Only cancellation of the pointer-input coroutine ends this loop.
        while (true) {
            awaitPointerEvent()
        }
    }
}
