package com.torrador.app.moderation

/**
 * [isChecking] defaults to true, so a fresh state reads as "not answered yet".
 */
data class RestrictionUiState(
    val restriction: Restriction = Restriction(),
    val isChecking: Boolean = true,
) {
    val isBlocked: Boolean get() = restriction.restricted
}
