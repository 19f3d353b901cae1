package com.torrador.app.ui.navigation

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the shown destination, the selected tab and the now-playing flag. Pushing leaves the
 * selected tab as it is, so a pushed page belongs to the tab it was opened from.
 */
class NavigationViewModel : ViewModel() {

    private val _current = MutableStateFlow<Destination>(Destination.Tab(MainTab.HOME))
    val current: StateFlow<Destination> = _current.asStateFlow()

    private val _selectedTab = MutableStateFlow(MainTab.HOME)
    val selectedTab: StateFlow<MainTab> = _selectedTab.asStateFlow()

    private val _isNowPlayingOpen = MutableStateFlow(false)
    val isNowPlayingOpen: StateFlow<Boolean> = _isNowPlayingOpen.asStateFlow()

    // In-memory history of the destinations left by pushing.
    private val backStack = ArrayDeque<Destination>()

    /** How the latest destination change was produced. */
    var lastMove: NavMove = NavMove.TAB
        private set

    fun openNowPlaying() { _isNowPlayingOpen.value = true }
    fun closeNowPlaying() { _isNowPlayingOpen.value = false }

    // Selecting a tab clears the history; selecting the tab root already shown does nothing.
    fun selectTab(tab: MainTab) {
        // Both must match, so choosing the current tab from a pushed page still clears the history
        // and returns to its root.
        if (_selectedTab.value == tab && _current.value == Destination.Tab(tab)) return
        backStack.clear()
        // lastMove is set before current changes, so observers of the new value read the matching
        // move.
        lastMove = NavMove.TAB
        _selectedTab.value = tab
        _current.value = Destination.Tab(tab)
    }

    // Tapping the tab root already shown sends a reselect event; otherwise the tab
    // is selected.
    fun tapTab(tab: MainTab) {
        if (_selectedTab.value == tab && _current.value == Destination.Tab(tab)) {
            TabReselects.emit(tab)
        } else {
            selectTab(tab)
        }
    }

    // Pushing the destination already shown does nothing, so it is never stacked twice.
    fun push(destination: Destination) {
        if (destination == _current.value) return
        // The history grows with each push until a tab is selected or reset runs.
        backStack.addLast(_current.value)
        lastMove = NavMove.PUSH
        _current.value = destination
    }

    fun openArtist(artistId: String) = push(Destination.ArtistPage(artistId))
    fun openAlbum(albumId: String) = push(Destination.AlbumPage(albumId))

    // Pops one level; false means there is nothing to go back to.
    fun back(): Boolean {
        val previous = backStack.removeLastOrNull() ?: return false
        lastMove = NavMove.BACK
        _current.value = previous
        // Landing on a pushed page keeps the selected tab unchanged.
        if (previous is Destination.Tab) _selectedTab.value = previous.tab
        return true
    }

    val canGoBack: Boolean get() = backStack.isNotEmpty()

    fun reset() {
        backStack.clear()
        lastMove = NavMove.TAB
        // Unlike selectTab, reset also closes the now-playing screen.
        _isNowPlayingOpen.value = false
        _selectedTab.value = MainTab.HOME
        _current.value = Destination.Tab(MainTab.HOME)
    }
}
