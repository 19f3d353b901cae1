package com.torrador.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * How long a drop stays pinned at its target slot when the caller never reorders `items` to match.
 */
private const val PENDING_TIMEOUT_MS = 800L

/**
 * Press-and-hold reordering for a [Column] of fixed-height rows.
 *
 * ### Design
 *  - The grip's [detectDragGesturesAfterLongPress] consumes movement only after the
 *    long-press recognizes, so the surrounding vertical scroll gesture is not stolen.
 *  - During a drag each row is laid out normally inside a fixed-height [Column] and merely
 *    *translated*: the dragged row follows the finger, every other row animates to its
 *    post-move slot. No sibling coordinates are read.
 *  - On drop the layout stays pinned at the target slot until the caller's [items] reorder
 *    to the same final order (or a timeout passes), then un-anchors.
 *  - [onDragEnd] fires once per fingers-up, including when the list stays unchanged (no move).
 */
@Composable
fun <T> ReorderableColumn(
    items: List<T>,
    key: (T) -> Any,
    rowHeight: Dp,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    scrollState: ScrollState? = null,
    row: @Composable (item: T, index: Int, dragging: Boolean, gripModifier: Modifier) -> Unit,
) {
    val density = LocalDensity.current
    val rowHeightPx = with(density) { rowHeight.toPx() }
    val haptics = rememberAppHaptics()
    val scope = rememberCoroutineScope()

    // Duplicate-safe keys: a repeated base key is wrapped with its occurrence count.
    val keys = remember(items) {
        val seen = HashMap<Any, Int>()
        items.map { item ->
            val base = key(item)
            val occurrence = seen[base] ?: 0
            seen[base] = occurrence + 1
            // The first occurrence keeps its plain key and later ones are wrapped, so base keys a,
            // b, a become a, b, RepeatKey(a, 1), and every row keeps a distinct key.
            if (occurrence == 0) base else RepeatKey(base, occurrence)
        }
    }
    // Gesture callbacks and snapshot flows outlive a recomposition, so they read keys through this
    // state instead of capturing a stale list.
    val currentKeys = rememberUpdatedState(keys)
    // Likewise the caller's callbacks, which may capture its newest state.
    val currentOnMove by rememberUpdatedState(onMove)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)

    // Gesture state — also read by per-item position producers (snapshotFlow).
    val draggingKey = remember { mutableStateOf<Any?>(null) }
    val dragFrom = remember { mutableIntStateOf(-1) }
    val dragOffset = remember { mutableFloatStateOf(0f) }

    // Drop anchor: while the committed move is in flight, everything stays pinned at the target
    // slot. Cleared once the caller's list reorders to `pendingKeys`.
    val pendingFrom = remember { mutableIntStateOf(-1) }
    val pendingTo = remember { mutableIntStateOf(-1) }
    val pendingKeys = remember { mutableStateOf<List<Any>?>(null) }

    // Key of the row that is dragged or still springing to its resting slot after a drop; it
    // stays above its siblings until its settle animation reaches the target (within 0.5px).
    val settlingKey = remember { mutableStateOf<Any?>(null) }

    // Autoscroll while dragging near the viewport edges: within ~1.25 rows of the top/bottom
    // edge the content scrolls and the drag offset follows, so the gesture keeps tracking.
    // withFrameNanos paces the loop; it ends when the drag ends.
    LaunchedEffect(draggingKey.value, scrollState) {
        val sc = scrollState ?: return@LaunchedEffect
        // The effect restarts whenever `draggingKey` changes, so it runs one loop per drag and
        // returns at once after the drop.
        if (draggingKey.value == null) return@LaunchedEffect
        val band = rowHeightPx * 1.25f
        // With rowHeightPx = 100, the band is 125px and the top speed is 32px per frame.
        val maxSpeed = rowHeightPx * 0.32f
        while (draggingKey.value != null) {
            withFrameNanos { }
            val viewport = sc.viewportSize.toFloat()
            // The viewport is 0 before the first layout; the loop still waits a frame on each
            // pass.
            if (viewport <= 0f || dragFrom.intValue < 0) continue
            // Top of the dragged row in viewport pixels: its slot, plus the finger offset, minus
            // the scroll.
            val y = dragFrom.intValue * rowHeightPx + dragOffset.floatValue - sc.value
            val bottom = y + rowHeightPx
            val delta = when {
                // Speed grows linearly across the band: with viewport 1000 and band 125, a row
                // bottom at 937.5 is halfway in and scrolls 16px per frame.
                bottom > viewport - band ->
                    maxSpeed * ((bottom - (viewport - band)) / band).coerceIn(0f, 1f)
                y < band -> -maxSpeed * (((band - y) / band).coerceIn(0f, 1f))
                else -> 0f
            }
            if (delta != 0f) {
                val consumed = sc.scrollBy(delta)
                if (consumed != 0f) {
                    val before = targetOf(dragFrom.intValue, dragOffset.floatValue, rowHeightPx, currentKeys.value.size)
                    // The offset gains the scrolled amount, so the row stays under the finger. The
                    // clamp keeps the row between the first and last slot: from = 2 of 5 rows at
                    // 100px allows -200..200.
                    dragOffset.floatValue = (dragOffset.floatValue + consumed)
                        .coerceIn(-dragFrom.intValue * rowHeightPx, (currentKeys.value.lastIndex - dragFrom.intValue) * rowHeightPx)
                    if (targetOf(dragFrom.intValue, dragOffset.floatValue, rowHeightPx, currentKeys.value.size) != before) {
                        haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
                    }
                }
            }
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        items.forEachIndexed { index, item ->
            val k = keys[index]
            // Per-item identity = the item's key: the Animatable position and the drag
            // pointerInput belong to the item, not the slot, so reorders (dragged, deleted,
            // added) can never mix two items' animations or gestures.
            key(k) {
                // Translation source when not dragging: position == slot * rowHeightPx.
                val position = remember { Animatable(index * rowHeightPx) }
                val isDragging = k == draggingKey.value

                LaunchedEffect(k) {
                    snapshotFlow {
                        // collectLatest cancels an unfinished animateTo whenever the target
                        // changes, so a row always heads for its newest slot.
                        if (draggingKey.value == k) null // the dragged row follows the finger instead
                        else targetFor(rowHeightPx, currentKeys, draggingKey, dragFrom, dragOffset, pendingKeys, pendingFrom, pendingTo, k)
                    }.collectLatest { target ->
                        if (target == null) return@collectLatest
                        // Damping ratio 1 settles without overshoot.
                        position.animateTo(target, spring(dampingRatio = 1f, stiffness = 400f))
                        // Settle finished at `target`: the row may drop back to the normal z-order.
                        // A tolerance, not exact equality.
                        if (settlingKey.value == k && abs(position.value - target) < 0.5f) {
                            settlingKey.value = null
                        }
                    }
                }

                // Lift fraction of the row: 1 while it is dragged, 0 otherwise.
                val lift by animateFloatAsState(
                    targetValue = if (isDragging) 1f else 0f,
                    animationSpec = tween(durationMillis = 160),
                    label = "reorderLift",
                )

                // Grip gesture, applied by the row where it places the grip; after the
                // long-press, consumed movement drives the drag.
                val gripModifier = Modifier.pointerInput(k) {
                    detectDragGesturesAfterLongPress(
                        onDragStart = {
                            val idx = currentKeys.value.indexOf(k).takeIf { it >= 0 } ?: return@detectDragGesturesAfterLongPress
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            // New drag starting — forget any earlier unfinished drop.
                            pendingKeys.value = null
                            dragFrom.intValue = idx
                            dragOffset.floatValue = 0f
                            draggingKey.value = k
                            settlingKey.value = k
                        },
                        onDragEnd = {
                            // Freeze the dragged row's position at the finger so it can spring
                            // from there to its resting slot.
                            val dropY = dragFrom.intValue * rowHeightPx + dragOffset.floatValue
                            scope.launch(start = CoroutineStart.UNDISPATCHED) { position.snapTo(dropY) }
                            val from = dragFrom.intValue
                            val to = targetOf(from, dragOffset.floatValue, rowHeightPx, currentKeys.value.size)
                            if (from >= 0 && to != from) {
                                // Pending state is set before `draggingKey` is cleared and before
                                // onMove, so targetFor always sees either the drag or the anchor.
                                // Otherwise rows would briefly head back to their old slots.
                                pendingFrom.intValue = from
                                pendingTo.intValue = to
                                val waitingFor = currentKeys.value
                                // This is the pre-move key list. The anchor holds while
                                // `currentKeys` still equals it, and ends as soon as the caller's
                                // list differs.
                                pendingKeys.value = waitingFor
                                // Safety timeout: if the caller declines the move or never
                                // applies it, un-anchor after 800ms.
                                scope.launch {
                                    delay(PENDING_TIMEOUT_MS)
                                    // Identity comparison: if a new drag has already cleared
                                    // `pendingKeys`, this timer changes nothing.
                                    if (pendingKeys.value === waitingFor) {
                                        pendingKeys.value = null
                                        pendingFrom.intValue = -1
                                        pendingTo.intValue = -1
                                    }
                                }
                            }
                            draggingKey.value = null
                            dragFrom.intValue = -1
                            dragOffset.floatValue = 0f
                            if (from >= 0 && to != from) currentOnMove(from, to)
                            // Fires on every fingers-up, moved or not.
                            currentOnDragEnd?.invoke()
                        },
                        onDragCancel = {
                            draggingKey.value = null
                            dragFrom.intValue = -1
                            dragOffset.floatValue = 0f
                        },
                        onDrag = { change, amount ->
                            change.consume()
                            val before = targetOf(dragFrom.intValue, dragOffset.floatValue, rowHeightPx, currentKeys.value.size)
                            dragOffset.floatValue = (dragOffset.floatValue + amount.y)
                                .coerceIn(-dragFrom.intValue * rowHeightPx, (currentKeys.value.lastIndex - dragFrom.intValue) * rowHeightPx)
                            val now = targetOf(dragFrom.intValue, dragOffset.floatValue, rowHeightPx, currentKeys.value.size)
                            if (now != before) {
                                haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
                            }
                            // Keep the dragged row's own position at the finger so the drop
                            // settle starts exactly where the finger lets go.
                            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                                // Undispatched, so the snap starts at once within this callback
                                // rather than on a later dispatch.
                                position.snapTo(dragFrom.intValue * rowHeightPx + dragOffset.floatValue)
                            }
                        },
                    )
                }

                // The dragged row floats above its siblings, while dragging and during its
                // post-drop settle animation.
                val settling = !isDragging && k == settlingKey.value
                // The row is lowered only when it is neither dragged nor settling. A settling row
                // keeps zIndex 1 so siblings sliding into place pass beneath it.
                val lowered = !isDragging && !settling
                // Each row is laid out at its `items` slot. translationY subtracts index *
                // rowHeightPx to reach the animated absolute position: index 3, position 100,
                // rowHeightPx 100 gives -200.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .height(rowHeight)
                        .zIndex(if (lowered) 0f else 1f)
                        .graphicsLayer {
                            // Read INSIDE the lambda: layer re-evaluates per frame, the
                            // composition does not re-run on each position/lift update.
                            translationY = (if (isDragging && dragFrom.intValue >= 0) {
                                // Follow the finger.
                                dragFrom.intValue * rowHeightPx + dragOffset.floatValue
                            } else {
                                // Other rows (and the dropped row while settling): animated position.
                                position.value
                            }) - index * rowHeightPx
                            // The grabbed row grows slightly while lifted.
                            val scale = 1f + 0.02f * lift
                            scaleX = scale
                            scaleY = scale
                            // Shadow up to 8.dp while lifted.
                            shadowElevation = 8.dp.toPx() * lift
                        },
                ) {
                    // The dragging flag is read here from the state directly, matching
                    // `isDragging`.
                    row(item, index, k == draggingKey.value, gripModifier)
                }
            }
        }
    }
}

/** Slot the row dragged from `from` lands in after moving by `offset` pixels. */
private fun targetOf(from: Int, offset: Float, rowHeightPx: Float, count: Int): Int =
    if (from < 0 || rowHeightPx <= 0f) from
    else (from + (offset / rowHeightPx).roundToInt()).coerceIn(0, count - 1)

/** Translation target (in pixels) for row `k`. */
private fun targetFor(
    rowHeightPx: Float,
    currentKeys: androidx.compose.runtime.State<List<Any>>,
    draggingKey: MutableState<Any?>,
    dragFrom: MutableIntState,
    dragOffset: MutableFloatState,
    pendingKeys: MutableState<List<Any>?>,
    pendingFrom: MutableIntState,
    pendingTo: MutableIntState,
    k: Any,
): Float {
    val keys = currentKeys.value
    val myIndex = keys.indexOf(k)
    // A removed row's target is 0f; its block leaves composition once `items` no longer holds it.
    if (myIndex < 0) return 0f // item left the list
    // During drag: live layout against the drag indices. During the drop→apply window:
    // freeze on the drop-time layout. Otherwise: the row's slot in `items`.
    val (src, dst) = when {
        // While dragging, targetOf rounds the offset to whole rows: from = 2, offset 130,
        // rowHeightPx 100 gives slot 3, clamped to 0..size-1.
        draggingKey.value != null -> dragFrom.intValue to targetOf(dragFrom.intValue, dragOffset.floatValue, rowHeightPx, keys.size)
        // Structural equality holds until the caller's list changes. After that the rows fall
        // through to their plain slots, which then match the reordered list.
        pendingKeys.value != null && pendingKeys.value == keys -> pendingFrom.intValue to pendingTo.intValue
        else -> return myIndex * rowHeightPx
    }
    // This gives the layout after moving src to dst. For src = 1 and dst = 3, row 1 goes to slot
    // 3, rows 2 and 3 move up one, and the others stay.
    val slot = when {
        myIndex == src -> dst
        src < dst && myIndex in (src + 1)..dst -> myIndex - 1
        src > dst && myIndex in dst until src -> myIndex + 1
        else -> myIndex
    }
    return slot * rowHeightPx
}
