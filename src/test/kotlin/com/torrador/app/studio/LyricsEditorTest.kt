/*
 * Runs the lyrics editor from a song's edit screen. Two lines are typed, the sync step is opened
 * and spaced evenly, and the lyrics are saved. The test then reads the single song_lyrics row and
 * the song's lyrics flags back from the Db stub. It signs in inside the test, without a setUp, and
 * waits through waitMoving while the app's work proceeds.
 */
package com.torrador.app.studio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.field
import com.torrador.app.lyrics.LyricsEditorViewModel
import com.torrador.app.open
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.songWithAudio
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.text
import kotlinx.serialization.json.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Lyrics written for a song from its editor, timed and saved. */
@RunWith(RobolectricTestRunner::class)
class LyricsEditorTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun writeSpaceAndSaveLyrics() {
        signedInAccount("ana@example.com")
        compose.waitForText("Library")
        // A 60 s song with audio, owned by the signed-in user's artist, so its edit screen is
        // reachable.
        val song = songWithAudio(ownArtist("Ana"), "Night Drive", seconds = 60)
        compose.open(Destination.EditSong(song.id))
        compose.click("Edit lyrics")
        compose.waitForText("Write")
        compose.field("Lyrics").performTextInput("First line\nSecond line")
        // Timed evenly over the song's length, then saved with the words.
        compose.click("Sync")
        val editor = ViewModelProvider(compose.activity)[LyricsEditorViewModel::class.java]
        // "Space evenly" is clicked only after the editor has loaded the song's audio URL.
        compose.waitMoving { editor.uiState.value.audioUrl != null }
        compose.click("Space evenly")
        compose.waitUntil(5_000) { editor.uiState.value.isSyncComplete }
        compose.click("Save")
        compose.waitMoving { Db.rows("song_lyrics").isNotEmpty() }
        val row = Db.rows("song_lyrics").single()
        assertEquals("First line\nSecond line", row["content"].text)
        // One time per line: two lines give two entries.
        assertEquals(2, (row["line_times"] as JsonArray).size)
        // The song row is checked after the lyrics row, and it gains both flags, synced and plain.
        compose.waitMoving { Db.rows("songs").single()["has_synced_lyrics"].text == "true" }
        assertEquals("true", Db.rows("songs").single()["has_lyrics"].text)
    }
}
