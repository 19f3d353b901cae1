/*
 * Signs in a user, waits out the empty first library load, then inserts one liked song, one play,
 * one playlist, one saved album and one followed artist under fixed ids. After that it switches to
 * the library tab and refreshes. The tests read the counts, filter text and pages shown. They
 * check NavigationViewModel destinations, and check playlist privacy and the cleared history
 * through Db rows. The play tests upload silent audio at the songs' paths first, then wait for the
 * PlayerViewModel to report both the song and the queue source label. The view models are looked
 * up on each use from the activity, because the activity exists only once the compose rule has
 * launched it.
 */
package com.torrador.app.library

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.field
import com.torrador.app.open
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.silentWav
import com.torrador.app.signedInAccount
import com.torrador.app.tap
import com.torrador.app.tapIcon
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The library tab, its pages, creating a playlist and the listening history. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var uid: String

    /**
     * A getter rather than a val, so that it is resolved after the activity is launched. Each call
     * returns the same activity-scoped instance.
     */
    private val navigation get() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]
    private val library get() = ViewModelProvider(compose.activity)[LibraryViewModel::class.java]
    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]

    /** Audio at the songs' paths, so the player plays them; autoplay keeps out of the queue. */
    private fun withAudio() = runBlocking {
        AutoplayStore.setEnabled(false)
        // The uploaded names match the "$id.mp3" audio paths given to the songs in
        // signInWithLibrary. upsert lets the upload replace a file that is already there.
        for (id in listOf("song-1", "song-2")) {
            SupabaseModule.client.storage.from("song-audio").upload("$id.mp3", silentWav(600)) { upsert = true }
        }
    }

    /**
     * Both the song and the source label must match, because song-1 can be played from Liked songs
     * and from the history alike.
     */
    private fun waitForPlaying(songId: String, source: String) =
        compose.waitUntil(15_000) { player.currentSong.value?.id == songId && player.queueSource.value == source }

    /** A user whose library holds one liked song, one played song, a playlist, a saved album and a followed artist. */
    @Before
    fun signInWithLibrary() {
        signedInAccount("lib@example.com")
        uid = SupabaseModule.client.auth.currentUserOrNull()!!.id
        // The first load (of an empty library) ends before the rows go in, so it can't overwrite the next.
        compose.waitUntil(15_000) { !library.uiState.value.isLoading && library.uiState.value.historyLoaded }
        // Fixed ids such as "artist-1" and "pl-1" let the later rows and assertions refer to these
        // rows without reading them back.
        Db.insert(
            "artist_profiles",
            obj(
                "id" to "artist-1", "user_id" to uid, "artist_name" to "Nova Tide",
                "show_collaborators" to true, "show_social_links" to true, "show_location" to true,
            ),
            uid,
        )
        Db.insert("albums", obj("id" to "album-1", "artist_id" to "artist-1", "title" to "Low Tide"), uid)
        for ((id, title) in listOf("song-1" to "Harbour Lights", "song-2" to "Salt Air")) {
            Db.insert("songs", obj("id" to id, "artist_id" to "artist-1", "title" to title, "audio_path" to "$id.mp3", "genre" to "Pop"), uid)
        }
        // Each row below backs one library figure: a like for "1 song", the play of song-2 for the
        // history, and one row each for the playlist, album and artist counts.
        Db.insert("likes", obj("user_id" to uid, "song_id" to "song-1"), uid)
        Db.insert("listening_events", obj("user_id" to uid, "song_id" to "song-2", "client_play_id" to "p1"), uid)
        Db.insert("playlists", obj("id" to "pl-1", "user_id" to uid, "title" to "Road Trip"), uid)
        Db.insert("playlist_songs", obj("playlist_id" to "pl-1", "song_id" to "song-1"), uid)
        Db.insert("album_saves", obj("user_id" to uid, "album_id" to "album-1"), uid)
        Db.insert("follows", obj("follower_user_id" to uid, "artist_id" to "artist-1"), uid)
        compose.waitForText("Home")
        // The tab switch and refresh run on the UI thread. The refresh makes the library read the
        // rows inserted after its first load.
        compose.runOnUiThread {
            navigation.selectTab(MainTab.LIBRARY)
            library.refresh()
        }
    }

    @Test
    fun loadsTheLibrary() {
        compose.waitForText("1 playlist")
        compose.waitForText("1 album")
        compose.waitForText("1 artist")
        compose.waitForText("1 song")
        compose.waitForText("Salt Air")
        // pl-1 holds one playlist_songs row, so its count is 1.
        assertEquals(mapOf("pl-1" to 1), library.uiState.value.playlistSongCounts)
    }

    @Test
    fun filtersTheLibrary() {
        compose.waitForText("1 playlist")
        // Lower-case "road" is expected to match "Road Trip".
        compose.onNode(hasSetTextAction()).performTextInput("road")
        compose.waitForText("Road Trip")
        // performTextInput appends to the field, so the query becomes "roadzzz", which matches
        // nothing.
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        compose.waitForText("Nothing in your library matches", substring = true)
    }

    @Test
    fun opensLikedSongs() {
        compose.waitForText("1 song")
        compose.click("Liked songs")
        compose.waitForText("Harbour Lights")
        assertEquals(Destination.LikedSongs, navigation.current.value)
    }

    @Test
    fun listsPlaylists() {
        compose.waitForText("1 playlist")
        compose.click("Playlists")
        compose.waitForText("Road Trip")
        compose.waitForText("New playlist")
    }

    // A text field in a dialog lets compose idle only under the density qualifier alone.
    @Test
    @Config(qualifiers = "xxhdpi")
    fun createsPlaylists() {
        compose.waitForText("1 playlist")
        compose.tapIcon("Create playlist")
        compose.field("Playlist name").performTextInput("Gym")
        compose.click("Create")
        // The count text moves from 1 to 2 once the new playlist is saved.
        compose.waitForText("2 playlists")
        compose.tapIcon("Create playlist")
        compose.field("Playlist name").performTextInput("Late Night")
        // The dialog's only toggleable node is the privacy switch. It is flipped for "Late Night"
        // and left alone for "Gym".
        compose.onNode(isToggleable()).performClick()
        compose.click("Create")
        compose.waitForText("3 playlists")
        // A title's printed form carries quotes, so they are trimmed. The privacy flag prints
        // bare.
        val privacy = Db.rows("playlists").associate { it["title"].toString().trim('"') to it["is_private"].toString() }
        // "Road Trip" was seeded without is_private and still reads false.
        assertEquals(mapOf("Road Trip" to "false", "Gym" to "false", "Late Night" to "true"), privacy)
        compose.click("Playlists")
        compose.waitForText("Late Night")
    }

    @Test
    fun opensSavedAlbumsAndFollowing() {
        compose.waitForText("1 album")
        compose.click("Albums")
        compose.waitForText("Low Tide")
        // Goes back from the albums page to the library, where the Following entry is.
        compose.runOnUiThread { navigation.back() }
        compose.click("Following")
        assertEquals(Destination.Following(uid, ""), navigation.current.value)
    }

    @Test
    fun showsAndClearsListeningHistory() {
        compose.waitForText("Salt Air")
        compose.click("See all")
        compose.waitForText("Salt Air")
        compose.click("Clear")
        // Both the screen's button and the dialog's confirm say "Clear". The ancestor matcher
        // picks the dialog's.
        compose.onNode(hasText("Clear") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Play something and it shows up here.")
        // This user wrote the only listening event, so clearing the history leaves the table
        // empty.
        assertEquals(emptyList<Any>(), Db.rows("listening_events"))
    }

    @Test
    fun playsFromLikedSongs() {
        withAudio()
        compose.waitForText("1 song")
        compose.click("Liked songs")
        compose.tap("Harbour Lights")
        waitForPlaying("song-1", "Liked songs")
        // Clears the current song, so that "Play all" is tested starting from nothing playing.
        compose.runOnUiThread { player.stopAndForget() }
        compose.waitUntil(15_000) { player.currentSong.value == null }
        compose.tapIcon("Play all")
        waitForPlaying("song-1", "Liked songs")
        compose.runOnUiThread { player.pause() }
    }

    @Test
    fun playsFromTheHistoryPreviewAndPage() {
        withAudio()
        // A second play, of song-1, followed by a refresh so the history preview lists both songs.
        Db.insert("listening_events", obj("user_id" to uid, "song_id" to "song-1", "client_play_id" to "p2"), uid)
        compose.runOnUiThread { library.refresh() }
        compose.waitForText("Harbour Lights")
        compose.tap("Salt Air")
        // Songs played from the history carry the "Listening history" source label, whether from
        // the preview or the full page.
        waitForPlaying("song-2", "Listening history")
        compose.click("See all")
        compose.tap("Harbour Lights")
        waitForPlaying("song-1", "Listening history")
        compose.runOnUiThread { player.pause() }
    }
}
