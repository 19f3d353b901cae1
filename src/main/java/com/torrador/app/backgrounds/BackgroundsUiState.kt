package com.torrador.app.backgrounds

data class BackgroundsUiState(
    val all: List<AppBackground> = emptyList(),
    val tab: BackgroundTab = BackgroundTab.FEATURED,
    /** The chosen background id; null when none is chosen. */
    val chosenId: String? = null,
    val hasPremium: Boolean = false,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    val featured: List<AppBackground> get() = all.filter { it.isFeatured }

    /** The Featured tab falls back to every background when none is featured. */
    val visible: List<AppBackground>
        get() = when (tab) {
            BackgroundTab.FEATURED -> featured.ifEmpty { all }
            BackgroundTab.ALL -> all
        }

    /**
     * Stays false while loading, so an empty state only appears after a load finishes with no
     * backgrounds.
     */
    val isEmpty: Boolean get() = !isLoading && all.isEmpty()

    /**
     * Non-premium backgrounds are never locked; premium ones are locked only without premium.
     */
    fun isLocked(background: AppBackground): Boolean = background.isPremium && !hasPremium
}
