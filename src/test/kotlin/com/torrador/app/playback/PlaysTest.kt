/*
 * Checks how listens become rows in listening_events on the test backend. PacedAudioTrack lets
 * audio advance only as the simulated clock runs. That lets the first test step the clock with
 * advance until a play is stored, then read how far the song had got. The other two tests queue
 * plays in PendingPlays, then launch a fresh MainActivity and wait while its start uploads them.
 * They then check which client_play_id values were stored. setUp turns autoplay off, signs in and
 * creates the user's artist profile, which every song here belongs to.
 */
package com.torrador.app.playback

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.signedInAccount
import com.torrador.app.song.Song
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Instant
import java.util.UUID

/** A play counted once it has been listened to long enough, and plays recorded offline uploaded later. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class])
class PlaysTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * A getter: each read asks the current activity's ViewModelProvider for PlayerViewModel.
     */
    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
    /**
     * The signed-in user's id, used to check a stored row's user_id and to seed a row owned by the
     * user.
     */
    private lateinit var uid: String
    private lateinit var artist: String

    @Before
    fun setUp() {
        AutoplayStore.setEnabled(false)
        signedInAccount("pat@example.com")
        compose.waitForText("Library")
        uid = runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }
        artist = ownArtist()
    }

    /**
     * Reads the table afresh on each call, since it is polled inside wait loops.
     */
    private fun plays(song: Song) = Db.rows("listening_events").filter { it["song_id"].text == song.id }

    @Test
    fun aPlayCountsAfterThirtySeconds() {
        val song = songWithAudio(artist, "Open Road")
        // A one-song queue, so the recorded play can only belong to this song.
        compose.runOnUiThread { player.playAll(listOf(PlayableTrack(song, "Ana", null)), source = "Test") }
        // The clock runs until the play is recorded.
        compose.waitUntil(60_000) { advance(100); plays(song).isNotEmpty() }
        // The player's own position shows how long the song played before it counted.
        assertTrue(player.playbackState.value.positionMs in 28_000L..33_000L)
        // single() also checks that the play was stored once, not on each later tick.
        val row = plays(song).single()
        assertEquals(uid, row["user_id"].text)
        assertTrue(!row["client_play_id"].text.isNullOrBlank())
        // PlayCountStore.floors holds 1 for the song after this one play.
        assertEquals(1L, PlayCountStore.floors.value[song.id])
    }

    @Test
    fun playsRecordedOfflineAreUploadedWhenTheAppStarts() {
        val song = songWithAudio(artist, "Open Road")
        // An hour in the past, so the check below can tell that listened_at came from the queued
        // play and not from upload time.
        val listenedAt = Instant.now().minusSeconds(3600).toString()
        // As a failed record leaves them, and one from before plays had ids.
        PendingPlays.remember(PendingPlay(song.id, listenedAt, UUID.randomUUID().toString()))
        PendingPlays.remember(PendingPlay(song.id, listenedAt))
        // A second MainActivity starts inside use, which closes it once the wait ends.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(30_000) { advance(100); plays(song).size == 2 }
        }
        // Both rows keep the queued listened_at, and the play queued without an id is still stored
        // with a non-blank client_play_id.
        assertTrue(plays(song).all { Instant.parse(it["listened_at"].text) == Instant.parse(listenedAt) && !it["client_play_id"].text.isNullOrBlank() })
        // The queue is empty once both plays are stored.
        assertEquals(emptyList<PendingPlay>(), PendingPlays.queued())
    }

    @Test
    fun aRefusedBatchIsSentOneByOneDroppingTheRefusedPlays() {
        val song = songWithAudio(artist, "Open Road")
        // An existing row with client_play_id sent-before, so the queued play with that id clashes
        // with it.
        Db.insert("listening_events", obj("user_id" to uid, "song_id" to song.id, "client_play_id" to "sent-before"), uid)
        val now = Instant.now().toString()
        // A play already sent (23505) and one of a song that is gone (23503) refuse the batch.
        PendingPlays.remember(PendingPlay(song.id, now, "sent-before"))
        // A random song id that matches no song row.
        PendingPlays.remember(PendingPlay(UUID.randomUUID().toString(), now, "gone-song"))
        PendingPlays.remember(PendingPlay(song.id, now, "new-play"))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(30_000) { advance(100); PendingPlays.queued().isEmpty() }
        }
        // Only the seeded row and new-play are stored: the duplicate adds no second row and the
        // play of the missing song is dropped. The list comparison also expects the seeded row
        // first.
        assertEquals(listOf("sent-before", "new-play"), Db.rows("listening_events").map { it["client_play_id"].text })
    }
}
