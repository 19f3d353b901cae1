package com.torrador.app.ui.song

// Picks the line at index as the resync line.
internal class ResyncPickAction(
    private val onPickResyncLine: (Int) -> Unit,
    private val index: Int,
) : Function0<Unit> {
    /**
     * Passes the index fixed at construction, so each row's callback stays bound to its own line.
     */
    override fun invoke(): Unit = onPickResyncLine(index)
}
