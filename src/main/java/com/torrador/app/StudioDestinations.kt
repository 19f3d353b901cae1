/*
 * Wires the creator studio's Compose destinations to their view models and to navigation. Each
 * destination gets its models through viewModel(), collects their state flows, and maps the
 * screen's callbacks onto model methods or NavigationViewModel pushes. Studio state starts from
 * the own artist: rememberOwnArtist finds it by user id, and StartStudio then starts the song and
 * album models once both ids are known. Pages hand work to each other through the shared models,
 * so a model is set up (startEditing, resumeDraft, start, resume) before the push to the page that
 * reads it. FeatureSearchSheet is the featured-artist picker for both uploads and the song editor.
 */
package com.torrador.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.album.AlbumUploadViewModel
import com.torrador.app.album.ArtistAlbumsViewModel
import com.torrador.app.artist.ArtistProfile
import com.torrador.app.artist.ArtistRepository
import com.torrador.app.lyrics.LyricsEditorViewModel
import com.torrador.app.playback.PlayableTrack
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.EditSongViewModel
import com.torrador.app.song.FeatureSearchViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.ui.album.AlbumUploadScreen
import com.torrador.app.ui.album.EditAlbumScreen
import com.torrador.app.ui.album.MyAlbumsScreen
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.song.EditSongScreen
import com.torrador.app.ui.song.MySongsScreen
import com.torrador.app.ui.song.UploadScreen
import com.torrador.app.ui.upload.ManageMusicScreen
import com.torrador.app.ui.upload.MusicStatsScreen
import com.torrador.app.upload.ManageMusicViewModel

/*
 * The creator studio as SignedInApp shows it: managing releases and drafts, insights, the own
 * songs and albums, their editors, the lyrics editor and the single and EP/album uploads. The
 * view models are the activity's, so every studio page shares them.
 */

/** The signed-in user's artist profile, once looked up; the studio's models start with its id. */
@Composable
private fun rememberOwnArtist(userId: String?): ArtistProfile? {
    // produceState starts at null and reruns the lookup when userId changes; until the new lookup
    // finishes, the previous value stays.
    val artist by produceState<ArtistProfile?>(null, userId) {
        // A null userId, or a failed lookup turned into null by getOrNull, leaves the artist null,
        // so every caller must handle a missing artist.
        value = userId?.let { ArtistRepository().getByUserId(it).getOrNull() }
    }
    // Each destination that calls this runs its own lookup; the result is not shared between
    // pages.
    return artist
}

/** Points the catalogue models at the own artist (each start is idempotent per artist). */
@Composable
private fun StartStudio(userId: String?, artist: ArtistProfile?, mySongs: MySongsViewModel, albums: ArtistAlbumsViewModel) {
    // The effect is keyed on both ids, so it reruns if either changes, and it does nothing while
    // either is still unknown.
    LaunchedEffect(userId, artist?.id) {
        val uid = userId ?: return@LaunchedEffect
        val artistId = artist?.id ?: return@LaunchedEffect
        mySongs.start(uid, artistId)
        albums.start(uid, artistId)
    }
}

/** [Destination.ManageMusic]: releases, drafts and features; [onUpload] opens the upload-type sheet. */
@Composable
internal fun ManageMusicDestination(userId: String?, navigationViewModel: NavigationViewModel, playerViewModel: PlayerViewModel, onUpload: () -> Unit) {
    // These calls return the same instances the other studio destinations get, so state set here,
    // such as a resumed draft or an album being edited, is still there after the push.
    val manageMusic: ManageMusicViewModel = viewModel()
    val mySongs: MySongsViewModel = viewModel()
    val albums: ArtistAlbumsViewModel = viewModel()
    val albumUpload: AlbumUploadViewModel = viewModel()
    val state by manageMusic.uiState.collectAsState()
    val albumsState by albums.uiState.collectAsState()
    val artist = rememberOwnArtist(userId)
    StartStudio(userId, artist, mySongs, albums)
    // The manage model is opened only once the artist id is known; while the lookup runs it stays
    // unopened.
    LaunchedEffect(artist?.id) { artist?.id?.let(manageMusic::open) }
    // For a collaboration that is not in the list, indexOfFirst gives -1, which coerceAtLeast(0)
    // turns into the start of the queue.
    ManageMusicScreen(
        state = state,
        artworkUrlFor = manageMusic::artworkUrl,
        onOpenRelease = { release ->
            // Albums already loaded in the editor open there; other albums open their page,
            // singles their editor.
            if (release.isAlbum) {
                // Only albums already loaded by the album model are found here; before that list
                // has loaded, even an own album falls through to openAlbum.
                val album = albumsState.albums.firstOrNull { it.id == release.id }
                if (album != null) {
                    // startEditing must run before the push, since AlbumEditorDestination reads
                    // the edited album from this same model.
                    albums.startEditing(album)
                    navigationViewModel.push(Destination.AlbumEditor)
                } else {
                    navigationViewModel.openAlbum(release.id)
                }
            } else {
                navigationViewModel.push(Destination.EditSong(release.id))
            }
        },
        onContinueDraft = { draft ->
            val uid = userId
            val artistId = artist?.id
            // Both ids must be known; otherwise the draft is not resumed and no screen opens.
            if (uid != null && artistId != null) {
                // Single drafts resume in the song model, which backs the single upload page;
                // other drafts resume in the album upload model, and draft.kind picks which
                // AlbumUpload page opens.
                if (draft.isSingle) {
                    mySongs.resumeDraft(draft)
                    navigationViewModel.push(Destination.Upload)
                } else {
                    albumUpload.resume(uid, artistId, draft)
                    navigationViewModel.push(Destination.AlbumUpload(draft.kind))
                }
            }
        },
        onDeleteDraft = manageMusic::deleteDraft,
        onPlayCollaboration = { song ->
            // The queue is the full collaborations list, so playback can continue past the chosen
            // song.
            val queue = state.collaborations
            playerViewModel.playAll(
                queue.map { PlayableTrack(it.toSong(), it.creditLine, it.artworkPath?.let(manageMusic::artworkUrl)) },
                queue.indexOfFirst { it.id == song.id }.coerceAtLeast(0),
            )
        },
        onUpload = onUpload,
        onOpenSongs = { navigationViewModel.push(Destination.MySongs) },
        onOpenAlbums = { navigationViewModel.push(Destination.MyAlbums) },
        onOpenStats = { navigationViewModel.push(Destination.MusicStats) },
        onBack = { navigationViewModel.back() },
    )
}

/** [Destination.MusicStats]: insights over a window of days. */
@Composable
internal fun MusicStatsDestination(userId: String?, navigationViewModel: NavigationViewModel) {
    // This is the same instance the manage page uses, so the insights and the release lists come
    // from one state.
    val manageMusic: ManageMusicViewModel = viewModel()
    val state by manageMusic.uiState.collectAsState()
    val artist = rememberOwnArtist(userId)
    // No StartStudio here: this page uses only the manage model, so the song and album models are
    // not started from it.
    LaunchedEffect(artist?.id) { artist?.id?.let(manageMusic::open) }
    MusicStatsScreen(
        state = state,
        onSelectDays = manageMusic::setInsightDays,
        artworkUrlFor = manageMusic::artworkUrl,
        onBack = { navigationViewModel.back() },
    )
}

/** [Destination.MySongs]: the own songs, to play, edit or delete. */
@Composable
internal fun MySongsDestination(userId: String?, navigationViewModel: NavigationViewModel, playerViewModel: PlayerViewModel) {
    val mySongs: MySongsViewModel = viewModel()
    val albums: ArtistAlbumsViewModel = viewModel()
    val state by mySongs.uiState.collectAsState()
    // The song id and playing flag from here mark which row is playing in the list.
    val playback by playerViewModel.steadyPlaybackState.collectAsState()
    val artist = rememberOwnArtist(userId)
    StartStudio(userId, artist, mySongs, albums)
    // onPlay passes the artist name as null until the own artist has loaded.
    MySongsScreen(
        state = state,
        artworkUrlFor = mySongs::artworkUrl,
        playingSongId = playback.songId,
        isPlaying = playback.isPlaying,
        onPlay = { song -> playerViewModel.play(song, artist?.artistName, song.artworkPath?.let(mySongs::artworkUrl)) },
        onEdit = { song -> navigationViewModel.push(Destination.EditSong(song.id)) },
        onDelete = mySongs::delete,
        onBack = { navigationViewModel.back() },
    )
}

/** [Destination.MyAlbums]: the own records, to open, edit, delete or start. */
@Composable
internal fun MyAlbumsDestination(userId: String?, navigationViewModel: NavigationViewModel) {
    val mySongs: MySongsViewModel = viewModel()
    val albums: ArtistAlbumsViewModel = viewModel()
    val albumUpload: AlbumUploadViewModel = viewModel()
    val state by albums.uiState.collectAsState()
    val artist = rememberOwnArtist(userId)
    StartStudio(userId, artist, mySongs, albums)
    // trackCounts maps each album id to its track count; if ids repeat, associate keeps the last
    // one. After a delete, the songs list reloads through the delete's callback.
    MyAlbumsScreen(
        state = state,
        trackCounts = state.albums.associate { it.id to it.trackCount },
        coverUrlFor = { album -> album.coverPath?.let(albums::coverUrl) },
        onOpen = { album -> navigationViewModel.openAlbum(album.id) },
        onEdit = { album ->
            albums.startEditing(album)
            navigationViewModel.push(Destination.AlbumEditor)
        },
        onDelete = { album -> albums.delete(album) { mySongs.refresh() } },
        // A new album is an album upload for the own artist, as the upload sheet starts one; without
        // the own artist loaded the tap does nothing.
        onNew = {
            val artistId = artist?.id
            if (userId != null && artistId != null) {
                // The same "album" kind goes to the model and to the destination, so the page
                // opened matches the upload started.
                albumUpload.start(userId, artistId, "album")
                navigationViewModel.push(Destination.AlbumUpload("album"))
            }
        },
        onBack = { navigationViewModel.back() },
    )
}

/** [Destination.AlbumEditor]: an album's details, its songs and their order. */
@Composable
internal fun AlbumEditorDestination(userId: String?, navigationViewModel: NavigationViewModel) {
    val mySongs: MySongsViewModel = viewModel()
    val albums: ArtistAlbumsViewModel = viewModel()
    val state by albums.uiState.collectAsState()
    val songsState by mySongs.uiState.collectAsState()
    val artist = rememberOwnArtist(userId)
    // The editor needs both models started: the album model for the record being edited and the
    // song model for ownSongs.
    StartStudio(userId, artist, mySongs, albums)
    // While no album is being edited, a checked song also gets a null album, and reorders or added
    // songs are ignored. A delete pops the page at once, without waiting for the delete to finish.
    EditAlbumScreen(
        state = state,
        ownSongs = songsState.songs,
        coverUrlFor = albums::coverUrl,
        artworkUrlFor = mySongs::artworkUrl,
        onTitleChange = albums::onTitleChange,
        onGenreChange = albums::onGenreChange,
        onDescriptionChange = albums::onDescriptionChange,
        onCoverCropped = albums::onCoverCropped,
        // Unchecking clears the song's album; checking puts it on the album being edited.
        onToggleSong = { song, checked -> albums.setSongAlbum(song, if (checked) state.editing?.id else null, mySongs::refresh) },
        onReorder = { ids -> state.editing?.let { albums.reorderTracks(it.id, ids, mySongs::refresh) } },
        onAddReleasedSongs = { songs -> state.editing?.let { albums.addReleasedSongs(it.id, songs, mySongs::refresh) } },
        onSave = albums::save,
        onDelete = { album ->
            albums.delete(album) { mySongs.refresh() }
            navigationViewModel.back()
        },
        onDiscard = albums::discard,
        onBack = { navigationViewModel.back() },
    )
}

/** [Destination.EditSong]: one song's details, credits, cover and lyrics. */
@Composable
internal fun EditSongDestination(
    songId: String,
    userId: String?,
    navigationViewModel: NavigationViewModel,
) {
    val mySongs: MySongsViewModel = viewModel()
    val albums: ArtistAlbumsViewModel = viewModel()
    val editSong: EditSongViewModel = viewModel()
    val featureSearch: FeatureSearchViewModel = viewModel()
    val state by editSong.uiState.collectAsState()
    val songsState by mySongs.uiState.collectAsState()
    val albumsState by albums.uiState.collectAsState()
    val artist = rememberOwnArtist(userId)
    StartStudio(userId, artist, mySongs, albums)
    // Null until the song model has loaded its list, or when songId is not one of the own songs;
    // the editor is not started in that case.
    val song = songsState.songs.firstOrNull { it.id == songId }
    // The check against the song the edit model already holds stops a return to this page, for
    // example from the lyrics editor, from restarting the edit and losing its changes.
    LaunchedEffect(song?.id, userId) {
        val uid = userId ?: return@LaunchedEffect
        // The album list is whatever the album model has loaded at this moment, and may still be
        // empty.
        if (song != null && editSong.uiState.value.song?.id != song.id) editSong.start(uid, song, albumsState.albums)
    }
    // A save ends with the lists reloaded and the editor left.
    LaunchedEffect(state.isDone) {
        if (state.isDone) {
            editSong.consumeDone()
            mySongs.refresh()
            albums.refresh()
            navigationViewModel.back()
        }
    }
    // A null genre from the picker is dropped, not passed on. The feature search opens under the
    // "edit" key, and picks reach the edit model through the sheet below.
    EditSongScreen(
        state = state,
        artworkUrlFor = editSong::artworkUrl,
        onTitleChange = editSong::onTitleChange,
        onDescriptionChange = editSong::onDescriptionChange,
        onGenreSelected = { genre -> genre?.let(editSong::onGenreSelected) },
        onTagsChange = editSong::onTagsChange,
        onAddFeature = { featureSearch.open("edit", userId) },
        onRemoveFeature = editSong::onFeatureRemove,
        featureImageUrlFor = featureSearch::artistImageUrl,
        onSuggestTags = editSong::suggestTags,
        onExplicitChange = editSong::onExplicitChange,
        onAiChange = editSong::onAiChange,
        onArtworkCropped = editSong::onArtworkCropped,
        onEditLyrics = {
            // Does nothing until the song being edited has loaded.
            state.song?.let { navigationViewModel.push(Destination.EditLyrics(songId = it.id, title = it.title)) }
        },
        onSave = editSong::save,
        onDiscard = editSong::discard,
        onBack = { navigationViewModel.back() },
    )
    // Picks toggle a feature on the song being edited.
    FeatureSearchSheet(featureSearch, onPick = editSong::onFeatureToggle)
}

/** [Destination.EditLyrics]: the lyrics editor of a song being edited. */
@Composable
internal fun EditLyricsDestination(
    shown: Destination.EditLyrics,
    userId: String?,
    navigationViewModel: NavigationViewModel,
    playerViewModel: PlayerViewModel,
) {
    val lyricsEditor: LyricsEditorViewModel = viewModel()
    val editSong: EditSongViewModel = viewModel()
    val mySongs: MySongsViewModel = viewModel()
    val editor by lyricsEditor.uiState.collectAsState()
    val editState by editSong.uiState.collectAsState()
    val songsState by mySongs.uiState.collectAsState()
    // The edit model's copy of the song is used when it is this song; otherwise the loaded own
    // song with that id; null when neither has it.
    val editedSong = editState.song?.takeIf { it.id == shown.songId } ?: songsState.songs.firstOrNull { it.id == shown.songId }
    LyricsDestination(shown, userId, lyricsEditor, editor, editedSong, playerViewModel, onBack = { navigationViewModel.back() })
}

/** [Destination.Upload]: the single upload. */
@Composable
internal fun UploadDestination(userId: String?, navigationViewModel: NavigationViewModel) {
    // The context is handed to onAudioPicked along with the picked uri.
    val context = LocalContext.current
    val mySongs: MySongsViewModel = viewModel()
    val albums: ArtistAlbumsViewModel = viewModel()
    val manageMusic: ManageMusicViewModel = viewModel()
    val featureSearch: FeatureSearchViewModel = viewModel()
    val state by mySongs.uiState.collectAsState()
    val artist = rememberOwnArtist(userId)
    // StartStudio runs here as well, so this page works even when it is the first studio page
    // shown. The artist name is blank until the lookup finishes.
    StartStudio(userId, artist, mySongs, albums)
    UploadScreen(
        state = state,
        artistName = artist?.artistName.orEmpty(),
        artworkUrlFor = mySongs::artworkUrl,
        onTitleChange = mySongs::onTitleChange,
        onGenreSelected = mySongs::onGenreSelected,
        onTagsChange = mySongs::onTagsChange,
        onSuggestTags = mySongs::suggestTags,
        onAddFeature = { featureSearch.open("single", userId) },
        onRemoveFeature = mySongs::onFeatureRemove,
        featureImageUrlFor = featureSearch::artistImageUrl,
        onExplicitChange = mySongs::onExplicitChange,
        onAiChange = mySongs::onAiChange,
        onReleaseAtChange = mySongs::onReleaseAtChange,
        onAlsoOnChange = mySongs::onAlsoOnChange,
        onPickAudio = { uri -> mySongs.onAudioPicked(uri, context) },
        onArtworkCropped = mySongs::onArtworkCropped,
        onPublish = mySongs::publish,
        onSaveDraft = mySongs::saveDraft,
        onBack = {
            // The studio lists show what was published or saved (a scheduled single makes an album).
            manageMusic.refresh()
            albums.refresh()
            navigationViewModel.back()
        },
    )
    // The sheet was opened under the "single" key, and its picks go to the single being uploaded.
    FeatureSearchSheet(featureSearch, onPick = mySongs::onFeatureToggle)
}

/**
 * [Destination.AlbumUpload]: an EP or album upload, started by the upload sheet
 * ([AlbumUploadViewModel.start]) or a resumed draft.
 */
@Composable
internal fun AlbumUploadDestination(userId: String?, navigationViewModel: NavigationViewModel) {
    // No artist lookup here: the upload model must already have been set up by start or resume
    // before the push, as the manage page and the albums page do.
    val context = LocalContext.current
    val albumUpload: AlbumUploadViewModel = viewModel()
    val mySongs: MySongsViewModel = viewModel()
    val albums: ArtistAlbumsViewModel = viewModel()
    val manageMusic: ManageMusicViewModel = viewModel()
    val featureSearch: FeatureSearchViewModel = viewModel()
    val state by albumUpload.uiState.collectAsState()
    val releasedSingles by albumUpload.releasedSingles.collectAsState()
    // Collected so the sheet's callback knows which track the search was opened for.
    val featureState by featureSearch.uiState.collectAsState()
    // Each track opens the feature search under its own localId. Going back reloads the manage,
    // album and song lists so they show what was saved or published.
    AlbumUploadScreen(
        state = state,
        releasedSingles = releasedSingles,
        coverUrlFor = albumUpload::coverUrl,
        featureImageUrlFor = featureSearch::artistImageUrl,
        onTitleChange = albumUpload::onTitleChange,
        onGenreChange = albumUpload::onGenreChange,
        onExplicitChange = albumUpload::onExplicitChange,
        onAiChange = albumUpload::onAiChange,
        onReleaseAtChange = albumUpload::onReleaseAtChange,
        onHideTrackNamesChange = albumUpload::onHideTrackNamesChange,
        onAlsoOnChange = albumUpload::onAlsoOnChange,
        onCoverCropped = albumUpload::onCoverCropped,
        onTracksPicked = { uris -> albumUpload.onTracksPicked(uris, context) },
        onAddReleasedSongs = albumUpload::addReleasedSongs,
        onTrackTitleChange = albumUpload::onTrackTitleChange,
        onTrackExplicitChange = albumUpload::onTrackExplicitChange,
        onTrackAvailableEarlyChange = albumUpload::onTrackAvailableEarlyChange,
        onAddTrackFeature = { localId -> featureSearch.open(localId, userId) },
        onRemoveTrackFeature = albumUpload::onTrackFeatureRemove,
        onMoveTrack = albumUpload::moveTrack,
        onRemoveTrack = albumUpload::removeTrack,
        onSaveDraft = albumUpload::saveDraft,
        onPublish = albumUpload::publish,
        onBack = {
            manageMusic.refresh()
            albums.refresh()
            mySongs.refresh()
            navigationViewModel.back()
        },
    )
    // The sheet was opened for one track; the pick goes to that track.
    FeatureSearchSheet(featureSearch) { artist ->
        featureState.openForTrackId?.let { albumUpload.onTrackFeatureToggle(it, artist) }
    }
}

/** The featured-artist search: people followed first, then what the query finds. */
@Composable
private fun FeatureSearchSheet(featureSearch: FeatureSearchViewModel, onPick: (ArtistSummary) -> Unit) {
    // While the search is closed, nothing is drawn and no sheet exists.
    val state by featureSearch.uiState.collectAsState()
    if (!state.isOpen) return
    // Dismissing the sheet closes the search without a pick.
    ModalBottomSheet(onDismissRequest = featureSearch::close, containerColor = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            AppSearchField(state.query, featureSearch::onQueryChange, placeholder = "Search artists")
            // A blank query, spaces included, shows the suggestions; any other query shows the
            // search results.
            val artists = if (state.query.isBlank()) state.suggestions else state.results
            LazyColumn(Modifier.padding(vertical = 8.dp)) {
                // Artist ids serve as the list keys, so each id may appear only once in the shown
                // list.
                items(artists, key = { it.id }) { artist ->
                    Text(
                        artist.artistName,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.fillMaxWidth()
                            .clickable {
                                // A pick first goes to the caller, then the search closes, so each
                                // tap adds at most one artist and the sheet goes away.
                                onPick(artist)
                                featureSearch.close()
                            }
                            .padding(vertical = 12.dp),
                    )
                }
            }
        }
    }
}
