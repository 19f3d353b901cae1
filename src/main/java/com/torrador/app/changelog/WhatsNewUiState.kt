package com.torrador.app.changelog

/**
 * UI state for the "What's New" screen.
 *
 * [release] is the API's full latest release and drives the title + markdown body;
 * [latestId] is the newest release id and can be known before the full notes load.
 *
 * - [isLoading] is true while the API call is in flight.
 * - [errorMessage] is a non-null, user-facing failure reason.
 */
data class WhatsNewUiState(
    val release: AppRelease? = null,
    val latestId: String? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    /** True once we have resolved the API and there's nothing to show. */
    val isEmpty: Boolean get() = !isLoading && release == null
}
