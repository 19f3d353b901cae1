/*
 * Drives MainActivity under Robolectric against a test backend whose rows are seeded through Db: a
 * signed-in user follows an artist, and that artist's song is then expected in the feed. The first
 * test checks that opening the feed writes feed_seen_at on the user's profile row, and that "Clear
 * all" from the header menu empties the feed. The second test switches tabs, then taps the song
 * and waits for the PlayerViewModel to report it and for the now-playing screen to open. The
 * RuleChain puts BackendRule outside the compose rule, so the backend is ready before the activity
 * launches and stays up until after it closes.
 */
package com.torrador.app.home

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import com.torrador.app.playback.PlayerViewModel
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.playback.songWithAudio
import com.torrador.app.playback.AutoplayStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.open
import com.torrador.app.signedInAccount
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import com.torrador.stubs.uuid
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The followed-artists feed is read, marked seen when opened, cleared, filtered by tab and opened. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Not a rule on its own. It runs only inside the chain below, which fixes its order relative
     * to BackendRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun feedShowsFollowedReleasesMarksSeenAndClears() {
        signedInAccount("cat@example.com")
        // The id comes from the live auth session. The !! fails the test at once if sign-in left
        // no user.
        val me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        val owner = uuid()
        Db.insert("profiles", obj("id" to owner, "username" to "nova"), null)
        // Db.insert hands back the inserted row, and its generated id links the follow and the
        // song below.
        val artist = Db.insert("artist_profiles", obj("user_id" to owner, "artist_name" to "Nova Lights"), null)!!["id"].text!!
        // The follow ties this user to the artist, so the song inserted next is expected to show
        // in this user's feed.
        Db.insert("follows", obj("follower_user_id" to me, "artist_id" to artist), me)
        Db.insert("songs", obj("artist_id" to artist, "title" to "Golden Hour", "audio_path" to "a.mp3"), null)
        // Waiting for "Home" makes sure sign-in has reached the main screen before navigation
        // starts.
        compose.waitForText("Home")

        compose.open(Destination.Feed)
        compose.waitForText("Your Feed")
        compose.waitForText("Golden Hour")
        // Opening the feed stamps it seen on the profile.
        compose.waitUntil(15_000) { Db.rows("profiles").first { it["id"].text == me }["feed_seen_at"].text != null }
        // waitUntil already fails on timeout. This assertion restates the outcome as the test's
        // explicit check.
        assertNotNull(Db.rows("profiles").first { it["id"].text == me }["feed_seen_at"].text)

        // The header's second button (after Back) opens the menu that holds "Clear all".
        compose.waitForIdle()
        // The index is positional. Any clickable node added before the menu button in the tree
        // would move this click to the wrong target.
        compose.onAllNodes(hasClickAction())[1].performClick()
        compose.click("Clear all")
        // Waits until no node with the song's title is left, because clearing removes the item
        // rather than hiding a screen.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Golden Hour").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Nothing new yet")
    }

    @Test
    fun feedTabsFilterAndASongOpensNowPlaying() {
        // With autoplay off, nothing is added to the queue, so currentSong can only be the tapped
        // song.
        AutoplayStore.setEnabled(false)
        signedInAccount("dan@example.com")
        val me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        val owner = uuid()
        Db.insert("profiles", obj("id" to owner, "username" to "nova"), null)
        val artist = Db.insert("artist_profiles", obj("user_id" to owner, "artist_name" to "Nova Lights"), null)!!["id"].text!!
        Db.insert("follows", obj("follower_user_id" to me, "artist_id" to artist), me)
        // songWithAudio returns the Song, and its id is what the player's current song is compared
        // against.
        val song = songWithAudio(artist, "Golden Hour")
        compose.waitForText("Home")

        compose.open(Destination.Feed)
        compose.waitForText("Golden Hour")
        // "Nothing of that kind" is the empty state for a tab that matches none of the feed's
        // items. The one song here is not expected under Collabs.
        compose.click("Collabs")
        compose.waitForText("Nothing of that kind")
        compose.click("All")
        compose.click("Golden Hour")
        // Asking ViewModelProvider with the activity as owner returns the activity-scoped
        // PlayerViewModel instead of a fresh one.
        val player = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
        compose.waitUntil(15_000) { player.currentSong.value?.id == song.id }
        // The "Close player" control appearing shows that the now-playing screen opened, not just
        // that playback started.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasContentDescription("Close player")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
