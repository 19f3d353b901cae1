/*
 * Launches MainActivity with ACTION_VIEW intents built by SharedLinks and checks that the
 * NavigationViewModel lands on the matching page. launch first checks that the package manager
 * resolves the bare intent to MainActivity, then starts it explicitly. current reads the
 * destination through the scenario. The empty compose rule, inside BackendRule, reads whichever
 * activity the scenario opened.
 */
package com.torrador.app.song

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.share.SharedLinks
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A shared link, as the manifest's VIEW filter delivers it to MainActivity, opens its page. */
@RunWith(RobolectricTestRunner::class)
class SharedLinkTest {
    /**
     * createEmptyComposeRule starts no activity; each test launches its own through
     * ActivityScenario.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private fun launch(link: String?): ActivityScenario<MainActivity> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // The manifest's VIEW filter sends the link to MainActivity.
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // resolveActivity matches the intent against the declared filters; the !! fails the test
        // if nothing handles the link.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // setClass makes the intent explicit, so the scenario launches MainActivity with the link
        // as its data.
        return ActivityScenario.launch(intent.setClass(app, MainActivity::class.java))
    }

    private fun current(scenario: ActivityScenario<MainActivity>): Destination {
        var destination: Destination? = null
        // onActivity runs the block on the main thread and returns after it, so destination is
        // already set when it is read.
        scenario.onActivity { destination = ViewModelProvider(it)[NavigationViewModel::class.java].current.value }
        return destination!!
    }

    @Test
    fun songLinkOpensTheSongPage() {
        signedInAccount("pat@example.com")
        val artist = otherArtist("Nora")
        val id = song(artist, "Night Drive")
        launch(SharedLinks.forSong(id)).use { scenario ->
            compose.waitForText("Night Drive")
            // The test checks both the song's title on screen and the exact destination.
            assertEquals(Destination.SongPage(id), current(scenario))
        }
    }

    @Test
    fun artistAlbumAndPlaylistLinksOpenTheirPages() {
        signedInAccount("pat@example.com")
        val artist = otherArtist("Nora")
        // runCatching turns a failed read while the activity starts into null, so the poll keeps
        // going until the destination matches.
        launch(SharedLinks.forArtist(artist)).use { scenario ->
            compose.waitUntil(15_000) { runCatching { current(scenario) }.getOrNull() == Destination.ArtistPage(artist) }
        }
        // No album or playlist is created; only the destination is compared.
        launch(SharedLinks.forAlbum("al1")).use { scenario ->
            compose.waitUntil(15_000) { runCatching { current(scenario) }.getOrNull() == Destination.AlbumPage("al1") }
        }
        launch(SharedLinks.forPlaylist("p1")).use { scenario ->
            compose.waitUntil(15_000) { runCatching { current(scenario) }.getOrNull() == Destination.PlaylistPage("p1") }
        }
    }
}
