package com.torrador.app.artist

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.open
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 93, 95, 96, 98, 99: the artist page and the Profile tab, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ArtistPageTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var me: String
    private lateinit var artistId: String
    private lateinit var ownerId: String

    /** Another account owning the artist "Nova" with one song; then this test's user signs in. */
    @Before
    fun setUp() {
        signedInAccount("nova@example.com")
        ownerId = SupabaseModule.client.auth.currentUserOrNull()!!.id
        artistId = Db.insert("artist_profiles", obj("artist_name" to "Nova", "user_id" to ownerId), ownerId)!!["id"].text!!
        Db.insert(
            "songs",
            obj("artist_id" to artistId, "title" to "Night Drive", "audio_path" to "a.mp3", "play_count" to 3),
            ownerId,
        )
        signedInAccount("fay@example.com")
        me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        compose.waitForText("Library")
    }

    /** Scrolls the page's list to the node showing [text] and clicks it through its semantics. */
    private fun tap(text: String) {
        compose.waitUntil(15_000) {
            runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
        }
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun see(text: String) {
        compose.waitUntil(15_000) {
            runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    private fun artistPage() = androidx.lifecycle.ViewModelProvider(compose.activity)["artist-page", ArtistPageViewModel::class.java]

    private fun follows() = Db.rows("follows").count { it["follower_user_id"].text == me && it["artist_id"].text == artistId }

    @Test
    fun openFollowAndUnfollow() {
        compose.open(Destination.ArtistPage(artistId))
        compose.waitForText("Nova")
        see("Night Drive")
        tap("Follow")
        compose.waitUntil(10_000) { follows() == 1 }
        see("Following")
        tap("Following")
        compose.waitUntil(10_000) { follows() == 0 }
        see("Follow")
    }

    @Test
    fun switchTabs() {
        compose.open(Destination.ArtistPage(artistId))
        see("Night Drive")
        tap("Music")
        see("All tracks")
        see("No albums or EPs yet.")
        tap("About")
        compose.waitUntil(10_000) { artistPage().uiState.value.selectedTab == ArtistTab.ABOUT }
    }

    @Test
    fun blockAndUnblockTheOwner() {
        compose.open(Destination.ArtistPage(artistId))
        see("Night Drive")
        // The page's Block item confirms through BlockDialog and then calls the model's block.
        compose.runOnUiThread { artistPage().block {} }
        compose.waitUntil(10_000) { Db.rows("blocks").any { it["blocker_id"].text == me && it["blocked_id"].text == ownerId } }
        see("You blocked Nova.")
        tap("Unblock")
        compose.waitUntil(10_000) { Db.rows("blocks").isEmpty() }
        see("Night Drive")
    }
}
