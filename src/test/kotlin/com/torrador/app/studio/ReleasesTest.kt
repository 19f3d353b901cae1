package com.torrador.app.studio

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.album.AlbumUploadViewModel
import com.torrador.app.album.ArtistAlbumsViewModel
import com.torrador.app.click
import com.torrador.app.see
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.field
import com.torrador.app.open
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.silentWav
import com.torrador.app.playback.songWithAudio
import com.torrador.app.signedInAccount
import com.torrador.app.tapIcon
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An EP built, saved and published; an album's details, songs, order, links and deletion. */
@RunWith(RobolectricTestRunner::class)
class ReleasesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var artistId: String

    @Before
    fun setUp() {
        signedInAccount("ana@example.com")
        compose.waitForText("Library")
        artistId = ownArtist("Ana")
    }

    @Test
    fun buildSaveAndPublishAnEp() {
        val albumUpload = ViewModelProvider(compose.activity)[AlbumUploadViewModel::class.java]
        val uid = runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }
        // The upload sheet starts the form for the kind picked, then opens it.
        compose.runOnUiThread { albumUpload.start(uid, artistId, "ep") }
        compose.open(Destination.AlbumUpload("ep"))
        compose.waitForText("New ep")
        compose.click("Add tracks")
        compose.answerPicker(
            PickedFiles.make("One.mp3", "audio/mpeg", silentWav(1)),
            PickedFiles.make("Two.mp3", "audio/mpeg", silentWav(1)),
        )
        compose.waitMoving { albumUpload.uiState.value.tracks.let { t -> t.size == 2 && t.all { it.audioPath != null } } }
        // Titles go in as their dialogs hand them over.
        compose.runOnUiThread {
            albumUpload.uiState.value.tracks.forEach { albumUpload.onTrackTitleChange(it.localId, it.fileName!!.substringBefore('.')) }
            albumUpload.onTitleChange("Small Hours")
        }
        compose.click("Pop")
        compose.click("Add cover")
        compose.cropCover()
        compose.waitMoving { albumUpload.uiState.value.pendingCoverPath != null }
        // The second track moves up to open the EP.
        compose.onAllNodesWithText("Up")[1].performClick()
        compose.click("Save draft")
        // Saving a draft leaves the screen (a page opened before that would be the one left).
        compose.waitMoving { compose.onAllNodesWithText("New ep").fetchSemanticsNodes().isEmpty() }
        val draft = Db.rows("upload_drafts").single()
        assertEquals("ep", draft["kind"].text)
        assertEquals("2", draft["track_count"].text)

        // The draft is resumed from the studio and published.
        compose.waitForIdle()
        compose.open(Destination.ManageMusic)
        compose.click("Drafts")
        compose.click("Small Hours")
        compose.waitForText("Draft ep")
        compose.click("Publish")
        compose.waitForText("EP published")
        val album = Db.rows("albums").single()
        assertEquals("ep", album["release_kind"].text)
        assertEquals("2", album["track_count"].text)
        val tracks = Db.rows("songs").sortedBy { it["track_number"].text }
        assertEquals(listOf("Two", "One"), tracks.map { it["title"].text })
        assertEquals(listOf(album["id"].text, album["id"].text), tracks.map { it["album_id"].text })
        compose.waitMoving { Db.rows("upload_drafts").isEmpty() }

        // Done returns to Your music; Your albums and Your songs list the new EP and its tracks.
        compose.click("Done")
        compose.click("Albums")
        compose.waitForText("EP · 2 tracks · 0 saves")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.click("Songs")
        compose.see("Two")
        compose.see("One")
    }

    @Test
    fun editAnAlbumItsSongsOrderAndLinksThenDeleteIt() {
        val albumId = album(artistId, "First Record")
        val opening = songWithAudio(artistId, "Opening Track")
        Db.update("songs", obj("album_id" to albumId, "track_number" to 1)) { it["id"].text == opening.id }
        val solo = songWithAudio(artistId, "Solo Song")
        compose.open(Destination.MyAlbums)
        compose.waitForText("Album · 1 track · 0 saves")
        // The + starts an album upload for the own artist (its released single is offered), then Back returns.
        compose.tapIcon("New album")
        compose.waitForText("Add tracks")
        val albumUpload = ViewModelProvider(compose.activity)[AlbumUploadViewModel::class.java]
        assertEquals("album", albumUpload.uiState.value.releaseKind)
        compose.waitMoving { albumUpload.releasedSingles.value.map { it.id } == listOf(solo.id) }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithContentDescription("Edit First Record").performClick()

        // Details.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("First Record")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("First Record")).performTextReplacement("First Record (Deluxe)")
        compose.click("Save")
        compose.waitMoving { Db.rows("albums").single()["title"].text == "First Record (Deluxe)" }

        // A released single joins the record, then the running order changes as a drag ends.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Add a released song"))
        compose.click("Add a released song")
        compose.click("Solo Song")
        compose.click("Add 1")
        compose.waitMoving { Db.rows("albums").single()["track_count"].text == "2" }
        val albums = ViewModelProvider(compose.activity)[ArtistAlbumsViewModel::class.java]
        compose.runOnUiThread { albums.reorderTracks(albumId, listOf(solo.id, opening.id)) }
        compose.waitMoving { Db.rows("songs").first { it["id"].text == solo.id }["track_number"].text == "1" }

        // Also on: a pasted link is saved on the album.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Also on other platforms"))
        compose.click("Also on other platforms")
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Paste a link to this release")).fetchSemanticsNodes().isNotEmpty() }
        compose.field("Paste a link to this release").performTextInput("https://open.spotify.com/album/abc")
        // A pasted link that reads as one is added at once; otherwise Add takes it.
        if (compose.onAllNodesWithText("Add").fetchSemanticsNodes().isNotEmpty()) compose.onAllNodesWithText("Add")[0].performClick()
        compose.waitMoving { Db.rows("albums").single()["also_on"] is JsonObject }

        // Deleting the record keeps its songs as singles.
        compose.open(Destination.MyAlbums)
        compose.onNodeWithContentDescription("Delete First Record (Deluxe)").performClick()
        compose.click("Delete")
        compose.waitMoving { Db.rows("albums").isEmpty() }
        assertEquals(2, Db.rows("songs").size)
    }
}
