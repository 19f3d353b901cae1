/*
 * UI tests of the user's own choices: onboarding, favourites, backgrounds and the artist page.
 * They run against the stub Db tables behind BackendRule. Each test signs in through signIn, which
 * can seed rows before the home screen loads. It then works screens through the shared click,
 * field and open helpers. Finally it reads the stored result straight from Db. waitFor runs the
 * main looper clock on by 100 ms each poll, so delayed retries in the client can complete within
 * its 15 seconds. gone is used to wait for a screen to close after a save.
 */
package com.torrador.app.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.field
import com.torrador.app.open
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** Onboarding, favourites, backgrounds and the own artist page, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class PersonalisationTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /** Signs in as fay; [setup] stores rows before the app loads them. */
    private fun signIn(onboarded: Boolean = true, setup: (String) -> Unit = {}): String {
        // With onboarded false the app opens on onboarding instead of going straight past it.
        signedInAccount("fay@example.com", onboarded = onboarded)
        // Read right after signing in; the !! throws if no user is signed in.
        val me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        setup(me)
        compose.waitForText("Library")
        return me
    }

    /**
     * first() throws if the user has no profile row.
     */
    private fun profile(id: String) = Db.rows("profiles").first { it["id"].text == id }

    /**
     * Inserted as the user, named Fay; returns only the new row's id.
     */
    private fun ownArtist(me: String) = Db.insert("artist_profiles", obj("artist_name" to "Fay", "user_id" to me), me)!!["id"].text!!

    /**
     * single() throws if the user has no artist profile or more than one.
     */
    private fun artistRow(me: String) = Db.rows("artist_profiles").single { it["user_id"].text == me }

    /** Waits for [condition] with the main looper's clock running on (the client retries after a delay). */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /**
     * True when no node shows the text.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun onboardingPicksTasteAndAccountType() {
        val me = signIn(onboarded = false)
        // Onboarding's heading; its presence shows the onboarded flag took effect.
        compose.waitForText("Make it yours")
        // Account type first, then two genres, in the order they should be stored.
        compose.click("Listen")
        compose.click("Pop")
        compose.click("Jazz")
        compose.click("Continue")
        // taste_picked_at being set marks onboarding as saved; only then is the screen expected to
        // close.
        waitFor { profile(me)["taste_picked_at"].text != null }
        waitFor { gone("Make it yours") }
        assertEquals("listener", profile(me)["account_type"].text)
        // favourite_genres is a JSON array kept in tap order, Pop before Jazz.
        assertEquals(listOf("Pop", "Jazz"), profile(me)["favourite_genres"].let { it as kotlinx.serialization.json.JsonArray }.map { it.text })
    }

    @Test
    fun choosesFavouriteArtistsAndSongs() {
        lateinit var nova: String
        lateinit var song: String
        // A second account signs in first so the artist and the song belong to someone else;
        // signIn below switches to the test user.
        signedInAccount("nova@example.com")
        val owner = SupabaseModule.client.auth.currentUserOrNull()!!.id
        nova = Db.insert("artist_profiles", obj("artist_name" to "Nova", "user_id" to owner), owner)!!["id"].text!!
        song = Db.insert("songs", obj("artist_id" to nova, "title" to "Night Drive", "audio_path" to "a.mp3"), owner)!!["id"].text!!
        // The follow and like are stored as the test user before the app loads, so Favourites has
        // Nova and Night Drive to offer.
        val me = signIn { me ->
            Db.insert("follows", obj("follower_user_id" to me, "artist_id" to nova), me)
            Db.insert("likes", obj("user_id" to me, "song_id" to song), me)
        }
        compose.open(Destination.Favourites)
        compose.click("Nova")
        compose.click("Night Drive")
        compose.click("Save")
        // Waits on favourite_songs, then expects exactly one row of each kind for the user.
        waitFor { Db.rows("favourite_songs").isNotEmpty() }
        assertEquals(nova, Db.rows("favourite_artists").single { it["user_id"].text == me }["artist_id"].text)
        assertEquals(song, Db.rows("favourite_songs").single { it["user_id"].text == me }["song_id"].text)
        // Favourites closes after Save.
        waitFor { gone("Favourites") }
    }

    @Test
    fun picksABackgroundAndPremiumOnesStayLocked() {
        lateinit var dusk: String
        val me = signIn {
            // Dusk is featured and is tapped on the first view; Gold is premium, at position 1,
            // and is reached only after choosing All.
            dusk = Db.insert("backgrounds", obj("name" to "Dusk", "image_path" to "dusk.jpg", "is_featured" to true), null)!!["id"].text!!
            Db.insert("backgrounds", obj("name" to "Gold", "image_path" to "gold.jpg", "is_premium" to true, "position" to 1), null)
        }
        compose.open(Destination.Backgrounds)
        compose.click("Dusk")
        waitFor { profile(me)["background_id"].text == dusk }
        compose.click("All")
        compose.click("Gold")
        // After the Gold tap settles, background_id is still Dusk: the premium background is not
        // saved for this account.
        compose.waitForIdle()
        assertEquals(dusk, profile(me)["background_id"].text)
        // Tapping the chosen one clears it.
        compose.click("Dusk")
        waitFor { profile(me)["background_id"].text == null }
    }

    /** Home's account menu offers "Backgrounds" once can_use_backgrounds allows it (UpdateCheckTest sees it absent). */
    @Test
    fun theAccountMenuOffersBackgroundsWhenTheServerAllows() {
        // is_premium is set before the app loads the profile.
        signIn { me -> Db.update("profiles", obj("is_premium" to true)) { it["id"].text == me } }
        compose.click("Account")
        compose.click("Backgrounds")
        // Checks the navigation destination, not text, to prove the menu item opened Backgrounds.
        waitFor { ViewModelProvider(compose.activity)[NavigationViewModel::class.java].current.value == Destination.Backgrounds }
    }

    @Test
    fun createsTheArtistPageFromTheProfileTab() {
        val me = signIn()
        // Switches to the profile tab through the view model on the UI thread instead of a tap.
        compose.runOnUiThread { ViewModelProvider(compose.activity)[NavigationViewModel::class.java].selectTab(MainTab.PROFILE) }
        compose.waitForText("Become an artist")
        compose.field("Stage name").performTextInput("Fay Lights")
        compose.click("Create artist page")
        // Waits for the new row, then checks the stage name typed.
        waitFor { Db.rows("artist_profiles").any { it["user_id"].text == me } }
        assertEquals("Fay Lights", artistRow(me)["artist_name"].text)
        waitFor { gone("Become an artist") }
    }

    @Test
    fun editsTheArtistPageFromEditProfile() {
        // The artist row exists before load, so Edit profile offers the artist page.
        val me = signIn { ownArtist(it) }
        compose.open(Destination.EditProfile)
        compose.click("Artist page")
        compose.waitForText("Your artist page")
        compose.field("About").performTextInput("Synths and rain")
        compose.click("Save changes")
        // Waits for the confirmation before reading biography back.
        compose.waitForText("Artist profile saved.")
        assertEquals("Synths and rain", artistRow(me)["biography"].text)
    }

    @Test
    fun editsTheAboutSection() {
        val me = signIn { ownArtist(it) }
        compose.runOnUiThread { ViewModelProvider(compose.activity)[NavigationViewModel::class.java].selectTab(MainTab.PROFILE) }
        // Fetched under the key profile-page; a different key would give a new instance. Waiting
        // for its artist ensures the page has loaded before EditAbout opens.
        val page = ViewModelProvider(compose.activity)["profile-page", ArtistPageViewModel::class.java]
        waitFor { page.uiState.value.artist != null }
        compose.open(Destination.EditAbout)
        compose.waitForText("Edit About")
        // The field is found by its placeholder together with its text-input action.
        compose.onNode(hasSetTextAction() and hasText("Write a little about yourself")).performTextInput("Made in a small flat.")
        compose.click("Save")
        waitFor { artistRow(me)["about_text"].text == "Made in a small flat." }
        waitFor { gone("Edit About") }
    }

    @Test
    fun addsAnAlsoOnLinkAsAnArtist() {
        val me = signIn { ownArtist(it) }
        compose.open(Destination.EditProfile)
        compose.click("Links")
        compose.click("Also on other platforms")
        compose.waitForText("Paste a link to your music")
        // Pasting the link stores it with no save button; the wait reads the stored listen_links
        // JSON as text.
        compose.field("Paste a link to your music").performTextInput("https://open.spotify.com/artist/fay")
        waitFor { artistRow(me)["listen_links"].toString().contains("open.spotify.com/artist/fay") }
        // Waits until the confirmation appears.
        waitFor { !gone("Spotify added.") }
        assertNotNull(artistRow(me)["listen_links"])
    }
}
