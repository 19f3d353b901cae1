package com.torrador.app.studio


import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.storage.AudioStorage
import com.torrador.app.field
import com.torrador.app.open
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.silentWav
import com.torrador.app.see
import com.torrador.app.signedInAccount
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.Storage
import com.torrador.stubs.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A single's audio, cover and details, saved as a draft, published now or with credits. */
// A text field in a dialog lets compose idle only under the density qualifier alone.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class UploadTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private val mySongs get() = ViewModelProvider(compose.activity)[MySongsViewModel::class.java]
    private lateinit var artistId: String

    @Before
    fun setUp() {
        signedInAccount("ana@example.com")
        compose.waitForText("Library")
        artistId = ownArtist("Ana")
        compose.open(Destination.Upload)
        compose.waitForText("New track")
    }

    /** Taps the empty cover square under the "Artwork" label, which opens the photo picker. */
    private fun AndroidComposeTestRule<*, MainActivity>.pickCover() {
        val label = onNodeWithText("Artwork").fetchSemanticsNode().boundsInRoot
        val square = onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { it.boundsInRoot.top >= label.bottom && it.boundsInRoot.left <= label.left + 1f }
        onNode(SemanticsMatcher("the cover square") { it.id == square.id }).performClick()
    }

    /**
     * Picks the audio file through the system picker, names the track, picks Pop, and gives it a
     * cover through the photo picker and the square crop.
     */
    private fun fillTrackForm(title: String) {
        compose.click("Choose an audio file")
        compose.answerPicker(PickedFiles.make("$title.mp3", "audio/mpeg", silentWav(2)))
        compose.waitForText("$title.mp3")
        compose.click("What is it called?")
        compose.field("What is it called?").performTextInput(title)
        compose.click("Save")
        compose.waitForText(title)
        compose.click("Pop")
        compose.pickCover()
        compose.cropCover()
        compose.waitUntil(15_000) { mySongs.uiState.value.pendingArtworkPath != null }
    }

    @Test
    fun publishSingleWithCoverAndGenre() {
        fillTrackForm("Night Drive")
        compose.click("Publish")
        compose.waitForText("Track published")

        val song = Db.rows("songs").single()
        assertEquals("Night Drive", song["title"].text)
        assertEquals("Pop", song["genre"].text)
        assertEquals(artistId, song["artist_id"].text)
        assertNotNull(Storage.get("song-audio", song["audio_path"].text!!))
        assertNotNull(Storage.get("song-artwork", song["artwork_path"].text!!))
    }

    @Test
    fun scheduledSingleGetsItsCountdownPage() {
        fillTrackForm("Marsh Light")
        // The Release chip sets tomorrow; the top bar's button then reads Schedule.
        compose.click("Schedule")
        compose.onAllNodesWithText("Schedule").onFirst().performClick()
        compose.waitForText("Single scheduled")

        val album = Db.rows("albums").single()
        val song = Db.rows("songs").single()
        assertEquals("single", album["release_kind"].text)
        assertNotNull(album["release_at"].text)
        assertEquals(album["release_at"].text, song["release_at"].text)
        assertEquals(song["artwork_path"].text, album["cover_path"].text)
        assertEquals(album["id"].text, song["album_id"].text)
        assertEquals("1", song["track_number"].text)
        // Followers meet it as a countdown page they can pre-save.
        compose.open(Destination.AlbumPage(album["id"].text!!))
        compose.see("Releases in")
        compose.see("Pre-save")
    }

    @Test
    fun refusedFormatIsNotUploaded() {
        compose.click("Choose an audio file")
        compose.answerPicker(PickedFiles.make("Demo.wav", "audio/wav", silentWav(1)))
        // The app's own refusal text is shown, not a generic failure.
        compose.waitForText(AudioStorage.refusedFormatMessage("WAV"))
        assertEquals(null, mySongs.uiState.value.pendingAudioPath)
    }

    @Test
    fun saveDraftThenResumeIt() {
        fillTrackForm("Half Done")
        compose.click("Save draft")
        // Saving leaves the form; the draft waits in the studio.
        compose.waitUntil(15_000) { mySongs.uiState.value.draftSaved }
        compose.waitForIdle()
        val draft = Db.rows("upload_drafts").single()
        assertEquals("single", draft["kind"].text)
        assertEquals("Half Done", draft["title"].text)
        assertEquals("1", draft["track_count"].text)

        compose.open(Destination.ManageMusic)
        compose.click("Drafts")
        compose.click("Half Done")
        compose.waitForText("Draft track")
        assertEquals("Half Done", mySongs.uiState.value.titleDraft)
        assertTrue(mySongs.uiState.value.pendingAudioPath != null)
        // Publishing the resumed draft removes it.
        compose.click("Publish")
        compose.waitForText("Track published")
        compose.waitUntil(15_000) { Db.rows("upload_drafts").isEmpty() }
    }

    @Test
    fun creditFeaturedArtistWaitsForApproval() {
        val guest = Db.insert("artist_profiles", com.torrador.stubs.obj("artist_name" to "Bea"), null)!!["id"].text!!
        fillTrackForm("Duet")
        // The search sheet opens for the single; the artist is found by name and picked.
        compose.click("Add artist")
        compose.waitMoving { compose.onAllNodesWithText("Search artists").fetchSemanticsNodes().isNotEmpty() }
        // The sheet's search field is the last text field on screen.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Be")
        compose.waitMoving { compose.onAllNodesWithText("Bea").fetchSemanticsNodes().isNotEmpty() }
        compose.click("Bea")
        compose.waitUntil(5_000) { mySongs.uiState.value.featureDrafts.isNotEmpty() }
        compose.click("Publish")
        compose.waitForText("Waiting on approval")

        val feature = Db.rows("song_features").single()
        assertEquals(guest, feature["artist_id"].text)
        assertEquals("pending", feature["status"].text)
        assertEquals("true", Db.rows("songs").single()["awaiting_collab"].text)
    }
}
