package com.torrador.app.ui.components

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Vertical drag wheel: each full [stepPx] dragged down steps to the
// previous value, each full [stepPx] dragged up steps to the next one.
internal class TimeWheelDragHandler(
    private val stepPx: Float,
    private val previous: (Int) -> Int,
    private val goingUp: MutableState<Boolean>,
    private val currentOnChange: State<(Int) -> Unit>,
    private val currentValue: State<Int>,
    private val next: (Int) -> Int,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Reset at the end or cancel of a drag so leftover distance never carries into the next
        // gesture.
        var accumulated = 0f
        detectVerticalDragGestures(
            onDragEnd = { accumulated = 0f },
            onDragCancel = { accumulated = 0f },
        ) { change, dragAmount ->
            change.consume()
            accumulated += dragAmount
            // Loop so one fast event can move several steps. For example, stepPx 40 and 95
            // accumulated gives two steps, leaving 15.
            while (accumulated > stepPx) {
                toPrevious(previous, goingUp, currentOnChange, currentValue)
                accumulated -= stepPx
            }
            while (accumulated < -stepPx) {
                toNext(next, goingUp, currentOnChange, currentValue)
                accumulated += stepPx
            }
        }
    }
}

/** One step down the wheel: marks the move as downward, then reports the previous value. */
private fun toPrevious(
    previous: (Int) -> Int,
    goingUp: MutableState<Boolean>,
    currentOnChange: State<(Int) -> Unit>,
    currentValue: State<Int>,
) {
    goingUp.value = false
    currentOnChange.value(previous(currentValue.value))
}

/** One step up the wheel: marks the move as upward, then reports the next value. */
private fun toNext(
    next: (Int) -> Int,
    goingUp: MutableState<Boolean>,
    currentOnChange: State<(Int) -> Unit>,
    currentValue: State<Int>,
) {
    goingUp.value = true
    currentOnChange.value(next(currentValue.value))
}
