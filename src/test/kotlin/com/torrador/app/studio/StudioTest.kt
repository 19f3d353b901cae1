/*
 * Drives the studio screens of MainActivity under Robolectric against the stub backend: each test
 * seeds rows straight into Db, opens a destination, taps by visible text, then checks the stored
 * rows, the screen or a view model's state. setUp gives every test one signed-in artist owning a
 * loose single and a one-track album, so the tests differ only in what they add. waitMoving is
 * used where the outcome rests on the app's delayed work, since it moves the main looper's clock
 * while polling; plain waitUntil only lets the UI settle. The album helper at the end inserts an
 * album row and returns its id.
 */
package com.torrador.app.studio

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.artist.ArtistViewModel
import com.torrador.app.click
import com.torrador.app.open
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.songWithAudio
import com.torrador.app.signedInAccount
import com.torrador.app.song.Song
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.upload.ManageMusicViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The studio's releases, drafts and features, insights, the own songs and their editor. */
@RunWith(RobolectricTestRunner::class)
class StudioTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * BackendRule is the outer rule, so the backend is up before the activity launches and is torn
     * down only after the compose rule has finished.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * These three are set in setUp before every test; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var artistId: String
    private lateinit var single: Song
    private lateinit var albumId: String

    @Before
    fun setUp() {
        signedInAccount("ana@example.com")
        // Rows are seeded only after the signed-in UI shows Library.
        compose.waitForText("Library")
        artistId = ownArtist("Ana")
        single = songWithAudio(artistId, "Solo Song", seconds = 60)
        albumId = album(artistId, "First Record")
        val track = songWithAudio(artistId, "Opening Track", seconds = 60)
        // Only Opening Track is tied to the album, by a direct row update matched on its id, so
        // First Record counts one track while Solo Song stays a single.
        Db.update("songs", obj("album_id" to albumId, "track_number" to 1)) { it["id"].text == track.id }
    }

    @Test
    fun manageMusicListsReleasesAndOpensASingle() {
        compose.open(Destination.ManageMusic)
        compose.waitForText("First Record")
        // The single track here is the one linked in setUp.
        compose.waitForText("Album · 1 track · Published")
        compose.click("Solo Song")
        compose.waitForText("Edit song")
        // The editor saves a new title through songs.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Solo Song")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("Solo Song")).performTextReplacement("Solo Song (Live)")
        compose.click("Save")
        // Passes once any song row carries the new title.
        compose.waitMoving { Db.rows("songs").any { it["title"].text == "Solo Song (Live)" } }
    }

    @Test
    fun deleteADraft() {
        // The draft is seeded directly with no tracks and a payload naming its kind as ep.
        Db.insert(
            "upload_drafts",
            obj("artist_id" to artistId, "kind" to "ep", "title" to "Next EP", "track_count" to 0, "payload" to obj("releaseKind" to "ep")),
            null,
        )
        compose.open(Destination.ManageMusic)
        compose.click("Drafts")
        compose.waitForText("Next EP")
        compose.onNodeWithContentDescription("Draft options").performClick()
        compose.click("Delete draft")
        // The row must go first; only then is the screen expected to drop the title.
        compose.waitMoving { Db.rows("upload_drafts").isEmpty() }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Next EP").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun playASongImFeaturedOn() {
        // A second artist, Bea, whose id is read back from the inserted row.
        val bea = Db.insert("artist_profiles", obj("artist_name" to "Bea"), null)!!["id"].text!!
        val duet = songWithAudio(bea, "Bea Tune", seconds = 60)
        // An accepted feature row that credits the own artist on Bea's song.
        Db.insert("song_features", obj("song_id" to duet.id, "artist_id" to artistId, "status" to "accepted"), null)
        compose.open(Destination.ManageMusic)
        compose.click("Features")
        compose.click("Bea Tune")
        // Taken from the activity's ViewModelStore, so this is the instance kept for the activity.
        val player = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
        // Passes once playback state names the duet.
        compose.waitMoving { player.playbackState.value.songId == duet.id }
        // Playback is paused once the check has passed.
        compose.runOnUiThread { player.pause() }
    }

    @Test
    fun musicStatsCountTheWindow() {
        // Events are written under the user who owns the artist profile.
        val uid = Db.rows("artist_profiles").first { it["id"].text == artistId }["user_id"].text
        repeat(3) { Db.insert("listening_events", obj("song_id" to single.id, "user_id" to uid), uid) }
        compose.open(Destination.MusicStats)
        compose.waitForText("Insights")
        val stats = ViewModelProvider(compose.activity)[ManageMusicViewModel::class.java]
        // Three inserted events must show as 3L plays; while insights is still null the check
        // stays false.
        compose.waitMoving { stats.uiState.value.insights?.plays == 3L }
        compose.waitForText("Plays")
    }

    @Test
    fun mySongsDeleteASong() {
        compose.open(Destination.MySongs)
        compose.waitForText("Solo Song")
        compose.onNodeWithContentDescription("Delete Solo Song").performClick()
        compose.click("Delete")
        // Only the single's row is checked for removal.
        compose.waitMoving { Db.rows("songs").none { it["id"].text == single.id } }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Solo Song").fetchSemanticsNodes().isEmpty() }
        assertTrue(Db.rows("songs").any { it["title"].text == "Opening Track" })
        // The album's Opening Track survives, so exactly one song row is left.
        assertEquals(1, Db.rows("songs").size)
    }

    @Test
    fun uploadAsksWhatToUpload() {
        // The own artist page, made after sign-in, is read again as the artist page form would.
        val artist = ViewModelProvider(compose.activity)[ArtistViewModel::class.java]
        compose.runOnUiThread { artist.refresh() }
        compose.waitMoving { artist.uiState.value.profile?.id == artistId }
        compose.open(Destination.ManageMusic)
        compose.click("Upload")
        compose.click("EP")
        compose.waitForText("New ep")
        // Going back from the ep form lets Upload be tapped again to pick Single.
        compose.runOnUiThread { ViewModelProvider(compose.activity)[NavigationViewModel::class.java].back() }
        compose.click("Upload")
        compose.click("Single")
        compose.waitForText("New track")
    }
}

/** An album of [artistId]'s with a stored cover. */
fun album(artistId: String, title: String, kind: String = "album"): String =
    Db.insert("albums", obj("artist_id" to artistId, "title" to title, "cover_path" to "covers/$title.jpg", "release_kind" to kind), null)!!["id"].text!!
