package com.torrador.app.playback

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.signedInAccount
import com.torrador.app.song.Song
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.add
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Now Playing's context, like and follow, synced lyrics, the cover full screen, autoplay, resume, preferences. */
@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
    private val nowPlaying get() = ViewModelProvider(compose.activity)[NowPlayingViewModel::class.java]

    /** Bo's song (by another account), then Pat signed in; returns Pat's user id. */
    private fun bosSong(seconds: Int = 600): Pair<Song, String> {
        signedInAccount("bo@example.com")
        val song = songWithAudio(ownArtist("Bo"), "Open Road", seconds)
        runBlocking { SupabaseModule.client.auth.clearSession() }
        signedInAccount("pat@example.com")
        compose.waitForText("Library")
        return song to runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }
    }

    private fun play(song: Song, artistName: String = "Bo", paused: Boolean = true, artworkUrl: String? = null) {
        compose.runOnUiThread { player.playAll(listOf(PlayableTrack(song, artistName, artworkUrl)), source = "Test") }
        // The song is current before its URL is signed; the play counts once the player has taken it.
        compose.waitUntil(15_000) { player.playbackState.value.let { it.songId == song.id && it.playWhenReady && !it.isStopped } }
        if (paused) {
            compose.runOnUiThread { player.pause() }
            compose.waitUntil(5_000) { !player.playbackState.value.isPlaying }
        }
    }

    private fun openNowPlaying(title: String) {
        compose.waitForText(title)
        compose.runOnUiThread { ViewModelProvider(compose.activity)[NavigationViewModel::class.java].openNowPlaying() }
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Close player").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitForDescription(description: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun contextLikeFollowAndLyrics() {
        AutoplayStore.setEnabled(false)
        val (song, pat) = bosSong()
        Db.insert(
            "song_lyrics",
            obj("song_id" to song.id, "content" to "First line\nSecond line", "line_times" to buildJsonArray { add(0); add(5000) }),
            null,
        )
        play(song)
        openNowPlaying("Open Road")
        // Follow state, lyrics and credits load for the current song.
        waitForDescription("Follow artist")
        compose.waitUntil(10_000) { nowPlaying.uiState.value.credits?.id == song.id && nowPlaying.uiState.value.hasLyrics }
        // Following the playing song's artist.
        compose.onNodeWithContentDescription("Follow artist").performClick()
        compose.waitUntil(10_000) { Db.rows("follows").any { it["follower_user_id"] == JsonPrimitive(pat) && it["artist_id"] == JsonPrimitive(song.artistId) } }
        waitForDescription("Unfollow artist")
        // Liking the playing song.
        compose.onNodeWithContentDescription("Like").performClick()
        compose.waitUntil(10_000) { Db.rows("likes").any { it["song_id"] == JsonPrimitive(song.id) && it["user_id"] == JsonPrimitive(pat) } }
        waitForDescription("Unlike")
        // Synced lyrics, a tapped line seeks to its time.
        compose.onNodeWithContentDescription("Lyrics").performClick()
        waitForDescription("Close lyrics")
        compose.onAllNodesWithText("Second line").onLast().performClick()
        compose.waitUntil(10_000) { player.playbackState.value.positionMs in 5000L..5900L }
        compose.onNodeWithContentDescription("Close lyrics").performClick()
    }

    @Test
    fun coverFullScreen() {
        AutoplayStore.setEnabled(false)
        val (song, _) = bosSong()
        play(song, artworkUrl = ImageStorage("song-artwork").publicUrl("covers/open-road.png"))
        openNowPlaying("Open Road")
        // The tapped cover shows full screen, described by the song's title; back closes it.
        compose.onNodeWithContentDescription("Cover").performClick()
        waitForDescription("Open Road")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Open Road").fetchSemanticsNodes().isEmpty() }
        assertTrue(compose.onAllNodesWithContentDescription("Close player").fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun autoplayTopsUpTheQueueWhenEnabled() {
        // With autoplay off, the queue's end stays the end.
        AutoplayStore.setEnabled(false)
        val (song, _) = bosSong(seconds = 3)
        val other = songWithAudio(song.artistId, "Same Genre")
        play(song, paused = false)
        compose.waitUntil(15_000) { advance(100); player.playbackState.value.isStopped }
        assertEquals(1, player.playbackState.value.queue.size)
        // With autoplay on, the end of the queue brings a song of the same genre.
        // The song's new play may end before a wait for it sees it, so only the top-up is waited for.
        AutoplayStore.setEnabled(true)
        compose.runOnUiThread { player.playAll(listOf(PlayableTrack(song, "Bo", null)), source = "Test") }
        compose.waitUntil(15_000) { advance(100); player.playbackState.value.queue.any { it.songId == other.id } }
    }

    @Test
    fun timeDisplayAndResume() {
        AutoplayStore.setEnabled(false)
        val (song, _) = bosSong()
        play(song)
        openNowPlaying("Open Road")
        // The right-hand time switches between the total and the time remaining.
        compose.waitForText("10:00")
        compose.onNodeWithText("10:00").performClick()
        compose.waitForText("-10:00")
        compose.onNodeWithText("-10:00").performClick()
        compose.waitForText("10:00")
        // The app started again for the same user resumes the last played song, paused.
        compose.runOnUiThread { player.seekTo(42_000) }
        compose.waitUntil(5_000) { player.playbackState.value.positionMs >= 42_000 }
        compose.runOnUiThread { player.togglePlayPause() }
        advance(6_000)
        compose.runOnUiThread { player.pause() }
        ActivityScenario.launch(MainActivity::class.java).use { again ->
            var resumed: PlayerViewModel? = null
            again.onActivity { resumed = ViewModelProvider(it)[PlayerViewModel::class.java] }
            compose.waitUntil(15_000) { resumed!!.currentSong.value?.id == song.id }
            assertTrue(!resumed!!.playbackState.value.isPlaying)
        }
    }
}
