/*
 * Shows the search results page as one LazyColumn: a back button beside the query field, a row of
 * filter chips, an empty-state message, a top-result card only under All, then the rows for the
 * chosen filter through searchResults. The chosen filter and the query it was chosen for are both
 * kept with rememberSaveable. An effect sets the filter back to All when the query in
 * BrowseUiState changes. topResult picks at most one artist, album or song, taking the first hit
 * of each list and scoring its name against the query. TopResultCard draws that pick, with a
 * Follow pill for artists who are not listeners.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.album.Album
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.SearchFilter
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.components.ResultCard
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import com.torrador.app.ui.components.SectionHeader
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.runtime.remember
import com.torrador.app.ui.components.AppSearchField

// --- Cached lambdas for SearchResultsScreen.kt (Compose stability) ---
private val searchResultsBackIconLambda: @Composable () -> Unit = { Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back to search",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        ) }
private val searchResultsTopResultHeaderLambda: @Composable (LazyItemScope) -> Unit = { SectionHeader(title = "Top result", topPadding = 14.dp) }
private val searchResultsSpacer28Lambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(28.dp)) }

private val PageMargin = 20.dp

/**
 * Search results page: the search field with a Back button, a filter row, the
 * top result and the results for the selected filter.
 */
@Composable
fun SearchResultsScreen(
    state: BrowseUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String?) -> String?,
    artistImageUrlFor: (String?) -> String?,
    onQueryChange: (String) -> Unit,
    onPlay: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenAlbum: (Album) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
    onOpenPlaylist: (Playlist) -> Unit,
    onToggleFollowArtist: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the chosen filter when the screen is recreated. It starts as All.
    var filter by rememberSaveable { mutableStateOf(SearchFilter.ALL) }
    // Records which query the current filter belongs to, so the effect below can tell a real query
    // change from the same query seen again.
    var filterQuery by rememberSaveable { mutableStateOf(state.query) }
    // Snap back to "All" only when the query changes.
    LaunchedEffect(state.query) { if (state.query != filterQuery) { filterQuery = state.query; filter = SearchFilter.ALL } }
    // Worked out again on every recomposition, straight from the current state, with nothing
    // cached.
    val top = topResult(state)

    // The back button and query field sit inside the list, so they scroll away with the results.
    LazyColumn(modifier = modifier.fillMaxSize()) {
        // Search field: Back + query.
        item {
            // The small start padding puts the back button near the edge. The weighted field then
            // takes the rest of the row.
            Row(
                Modifier.fillMaxWidth().padding(start = 2.dp, top = 6.dp, end = 12.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Leaving the page goes entirely through onBack. The query is not cleared here.
                IconButton(onClick = onBack, modifier = Modifier.size(44.dp)) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back")
                }
                // The weight gives the search field all the width the back button does not use.
                Box(Modifier.weight(1f)) {
                    // A null count hides the trailing number. focused set to true makes the field
                    // ask for focus when it first appears.
                    SearchField(
                        query = state.query,
                        onQueryChange = onQueryChange,
                        resultCount = null,
                        focused = true,
                    )
                }
            }
        }

        // Only the filters the state offers get a chip. If the chosen filter is missing from that
        // list, no chip looks selected, but the results still follow it.
        val availableResultFilters = state.availableResultFilters
        item {
            // The chips scroll sideways inside one item of the vertical list.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Filters are keyed by their enum name, which is unique for each constant.
                items(availableResultFilters.size, key = { availableResultFilters[it].name }) { i ->
                    val f = availableResultFilters[i]
                    // Tapping a chip only changes the local filter and asks nothing of the state.
                    // Tapping the selected chip again does nothing.
                    ChoiceChip(
                        label = f.label,
                        selected = filter == f,
                        onClick = { filter = f },
                    )
                }
            }
        }

        // The empty message depends on the count for the chosen filter only. searchResults below
        // is still called, with no empty text of its own.
        if (state.resultCount(filter) == 0) {
            // The message is one list item, so it scrolls with the field and chips above it.
            item {
                // The wide vertical padding places the message well below the chips.
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 56.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The wording follows the filter. For a filter labelled Albums it reads "No
                    // albums matched that", and under All it reads "Nothing matched that".
                    Text(
                        if (filter == SearchFilter.ALL) "Nothing matched that"
                        else "No ${filter.label.lowercase()} matched that",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )
                    // A small gap between the headline and the hint.
                    Spacer(Modifier.height(6.dp))
                    // The hint under All suggests rewording. Under any other filter it points to
                    // the other tabs, since the query may match something there.
                    Text(
                        if (filter == SearchFilter.ALL) "Try a different spelling, or fewer words."
                        else "It might be under one of the other tabs.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        // A non-null top result already means the query was not blank. The card is also hidden
        // under every filter except All.
        if (top != null && filter == SearchFilter.ALL) {
            // The header is its own item, just above the card.
            item { SectionHeader("Top result") }
            // The card is built inside the item, so it recomposes with the follow state.
            item {
                // Only artists can be followed, so this stays false for albums and songs.
                val following = top is TopResult.Artist &&
                    top.artist.id in state.followedArtistIds
                // The follow toggle only acts for an artist result. A tap on the card opens the
                // artist, opens the album, or plays the song, depending on the kind of result.
                TopResultCard(
                    result = top,
                    artworkUrlFor = artworkUrlFor,
                    artistImageUrlFor = artistImageUrlFor,
                    isFollowing = following,
                    onToggleFollow = { (top as? TopResult.Artist)?.let { a -> onToggleFollowArtist(a.artist.id) } },
                    onClick = {
                        when (top) {
                            is TopResult.Artist -> onOpenArtist(top.artist.id)
                            is TopResult.Album -> onOpenAlbum(top.album)
                            is TopResult.Song -> onPlay(top.song)
                        }
                    },
                )
            }
        }

        // The nullable URL functions are wrapped so a null becomes an empty string, and the like
        // callback gets the song's id instead of the song.
        searchResults(
            filter = filter,
            state = state,
            playingSongId = playingSongId,
            isPlaying = isPlaying,
            artworkUrlFor = { artworkUrlFor(it).orEmpty() },
            artistImageUrlFor = { artistImageUrlFor(it).orEmpty() },
            onPlay = onPlay,
            onToggleLike = { onToggleLike(it.id) },
            onOpenArtist = onOpenArtist,
            onOpenAlbum = onOpenAlbum,
            onOpenMenu = onOpenMenu,
            onOpenCredits = onOpenCredits,
            onOpenPlaylist = onOpenPlaylist,
            emptyText = null,
        )

        // Leaves room below the last result.
        item { Spacer(Modifier.height(32.dp)) }
    }
}

/**
 * Best match across categories: the first artist, album and song are scored
 * against the query (exact > prefix > contains); candidates that don't match
 * at all are dropped.
 */
private fun topResult(state: BrowseUiState): TopResult? {
    // Both the query and each name are lowercased, so case never affects the score. Only the query
    // is trimmed.
    val q = state.query.trim().lowercase()
    // A blank query gives no top result, so the card is not shown.
    if (q.isEmpty()) return null
    // Scores 3 for an exact match, 2 for a prefix, 1 for containing the query, and 0 for no match.
    fun score(name: String): Int {
        // The name is not trimmed. A name with spaces around it can drop from exact to contains.
        val n = name.lowercase()
        // The first matching case wins, so an exact name scores 3 even though it is also a prefix.
        return when {
            n == q -> 3
            n.startsWith(q) -> 2
            n.contains(q) -> 1
            else -> 0
        }
    }
    // Artist bias: a tie prefers the artist, then album, then song.
    val candidates = buildList {
        // The match score is multiplied by 10 and a bias of 3, 2 or 1 is added, so a better match
        // always beats any bias. For query "nov", artist "Nova" (prefix) scores 23 and song "nov"
        // (exact) scores 31, so the song wins. Artist "Nova" still beats album "Novas" (22).
        state.searchArtistsOnly.firstOrNull()?.let { add(TopResult.Artist(it) to score(it.artistName) * 10 + 3) }
        // Only the first album in the results is considered.
        state.searchAlbums.firstOrNull()?.let { add(TopResult.Album(it) to score(it.title) * 10 + 2) }
        // Only the first song in the results is considered, with the lowest bias.
        state.searchSongs.firstOrNull()?.let { add(TopResult.Song(it) to score(it.title) * 10 + 1) }
    }
    // A total under 10 means the match score was 0, so names that do not contain the query never
    // become the top result. If every candidate is dropped, the result is null.
    return candidates.filter { (_, s) -> s >= 10 }.maxByOrNull { (_, s) -> s }?.first
}

/**
 * Draws the chosen top result as a tappable card. The artwork shape and subtitle depend on the
 * kind of result, and artists who are not listeners also get a Follow pill.
 */
@Composable
private fun TopResultCard(
    result: TopResult,
    artworkUrlFor: (String?) -> String?,
    artistImageUrlFor: (String?) -> String?,
    isFollowing: Boolean,
    onToggleFollow: () -> Unit,
    onClick: () -> Unit,
) {
    // ResultCard provides the card around the row.
    ResultCard {
        // The whole row calls onClick. The Follow pill has its own clickable, so tapping it
        // toggles the follow and does not open the artist.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Artists get a round image and albums and songs a rounded square, all 56 dp. The URL
            // function only runs when a path is present.
            when (result) {
                is TopResult.Artist -> Artwork(
                    url = result.artist.avatarPath?.let(artistImageUrlFor),
                    size = 56.dp,
                    shape = CircleShape,
                )
                is TopResult.Album -> Artwork(
                    url = result.album.coverPath?.let(artworkUrlFor),
                    size = 56.dp,
                    shape = RoundedCornerShape(8.dp),
                )
                is TopResult.Song -> Artwork(
                    url = result.song.artworkPath?.let(artworkUrlFor),
                    size = 56.dp,
                    shape = RoundedCornerShape(8.dp),
                )
            }
            // A fixed gap between the artwork and the text.
            Spacer(Modifier.width(12.dp))
            // The weight lets the text take the free width, which keeps the pill at the end of the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                // The title comes from whichever field names this kind of result.
                val title = when (result) {
                    is TopResult.Artist -> result.artist.artistName
                    is TopResult.Album -> result.album.title
                    is TopResult.Song -> result.song.title
                }
                // The title is cut to one line with an ellipsis.
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Artists read as Listener or Artist depending on isListener. Albums use
                // releaseKindLabel for their release kind, and songs always read Song.
                val kind = when (result) {
                    is TopResult.Artist -> if (result.artist.isListener) "Listener" else "Artist"
                    is TopResult.Album -> releaseKindLabel(result.album.releaseKind)
                    is TopResult.Song -> "Song"
                }
                // The subtitle is drawn in the muted variant color.
                Text(
                    text = kind,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Follow button for artists only; listener rows have none.
            if (result is TopResult.Artist && !result.artist.isListener) {
                // Keeps the pill away from the subtitle column.
                Spacer(Modifier.width(10.dp))
                // One shape is used for both the clip and the border, so the outline follows the
                // rounded edge exactly.
                val fshape = RoundedCornerShape(20.dp)
                // A followed artist gets an outlined pill, and any other artist a filled primary
                // pill. Clipping before clickable keeps the ripple inside the pill. The padding
                // comes after clickable, so the whole pill is the tap target.
                Box(
                    modifier = Modifier
                        .clip(fshape)
                        .then(
                            if (isFollowing) Modifier.border(1.dp, MaterialTheme.colorScheme.outline, fshape)
                            else Modifier.background(MaterialTheme.colorScheme.primary),
                        )
                        .clickable(onClick = onToggleFollow)
                        .padding(horizontal = 15.dp, vertical = 7.dp),
                ) {
                    // The text color changes with the fill: onPrimary on the filled pill,
                    // onBackground on the outlined one.
                    Text(
                        if (isFollowing) "Following" else "Follow",
                        color = if (isFollowing) MaterialTheme.colorScheme.onBackground
                        else MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/** The query field of the results page; [resultCount], when known, shows at its end. */
@Composable
private fun SearchField(query: String, onQueryChange: (String) -> Unit, resultCount: Int?, focused: Boolean) {
    // remember keeps one FocusRequester across recompositions, so the effect below targets the
    // same field that holds it.
    val focus = remember { FocusRequester() }
    // The optional count sits to the right of the field.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The field takes all the width except the count.
        AppSearchField(query = query, onQueryChange = onQueryChange, modifier = Modifier.weight(1f).focusRequester(focus))
        // Shows the count as a plain number, and only when one is given.
        resultCount?.let { Text("$it", style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(start = 8.dp)) }
    }
    // The effect runs again only when focused changes. runCatching turns any failure of
    // requestFocus into a no-op instead of a crash.
    LaunchedEffect(focused) { if (focused) runCatching { focus.requestFocus() } }
}
