/*
 * Signs in through MainActivity on the backend stub and checks behaviour reached from Settings and
 * the menus. The checks read the stub's tables and the activity's NavigationViewModel. They cover
 * the activity heartbeat on the profile row, the notification permission request, sending an idea,
 * unblocking and reblocking an account, the help search, and the What's new page marking a release
 * as seen. Each test calls signIn first, and moves between pages through compose.open.
 */
package com.torrador.app.settings

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.changelog.SeenReleaseStore
import com.torrador.app.click
import com.torrador.app.confirmedAccount
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.open
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The heartbeat, the permission ask, and the pages reached from Settings and the menus. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * BackendRule wraps the compose rule, so the backend is ready before MainActivity starts and
     * is torn down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * This reads the same NavigationViewModel the screens use, so its current value is the page
     * being shown.
     */
    private val navigation get() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]

    private fun signIn(): String {
        signedInAccount("fay@example.com")
        compose.waitForText("Library")
        // The returned id is the one the stub's rows carry; the !! fails here if no session
        // exists.
        return SupabaseModule.client.auth.currentUserOrNull()!!.id
    }

    /**
     * The profile row is re-read from the stub on every call, so the polling waits below see
     * updates; first() throws if no row has this id.
     */
    private fun profile(id: String) = Db.rows("profiles").first { it["id"].text == id }

    @Test
    fun theHeartbeatTouchesActivityNowAndEveryFiveMinutes() {
        val me = signIn()
        // The first touch follows sign-in, so this only waits for last_active_at to be set at all.
        compose.waitUntil(15_000) { profile(me)["last_active_at"].text != null }
        assertEquals("app", profile(me)["last_platform"].text)
        // first keeps the timestamp of that first touch; the loop below waits for a different one.
        val first = profile(me)["last_active_at"].text
        // Virtual time moves a minute per poll, whenever the loop has got to its wait.
        var minutes = 0
        // Each poll advances the compose clock by one minute and counts it, until last_active_at
        // changes.
        compose.waitUntil(15_000) {
            compose.mainClock.advanceTimeBy(60_000L)
            minutes++
            profile(me)["last_active_at"].text != first
        }
        // At least five simulated minutes must pass before the second touch; for example, a change
        // after 3 polls would fail here.
        assertTrue(minutes >= 5)
    }

    @Test
    fun signingInAsksForTheNotificationPermission() {
        signIn()
        // Robolectric records the request instead of showing a dialog; the wait allows for the
        // request arriving after sign-in.
        compose.waitUntil(15_000) { shadowOf(compose.activity).lastRequestedPermission != null }
        // requestedPermissions is an array, so the test only requires POST_NOTIFICATIONS to be
        // among the permissions asked for.
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(compose.activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun sendAnIdeaFromSettings() {
        val me = signIn()
        compose.open(Destination.Settings)
        compose.click("Send feedback")
        // The Send feedback row leads to the Idea destination, which is read straight from the
        // navigation ViewModel.
        assertEquals(Destination.Idea, navigation.current.value)
        compose.onNodeWithText("Your message").performTextInput("  A sleep timer please  ")
        compose.click("Send")
        compose.waitForText("Thanks, we got it.")
        val row = Db.rows("feedback").single()
        // The stored message has its surrounding spaces trimmed, kind is idea, and app_version is
        // the plain version name.
        assertEquals(listOf(me, "idea", "A sleep timer please", "1.3"), listOf("user_id", "kind", "message", "app_version").map { row[it].text })
    }

    @Test
    fun blockedAccountsCanBeUnblockedAndBlockedAgain() {
        confirmedAccount("gus@example.com")
        val me = signIn()
        // Gus's id comes from his profiles row, matched on username; the !! fails if that row has
        // no id.
        val gus = Db.rows("profiles").first { it["username"].text == "gus" }["id"].text!!
        // The block is made through the block_user RPC before the page opens, so the page starts
        // with one blocked account.
        runBlocking { SupabaseModule.client.postgrest.rpc("block_user", buildJsonObject { put("p_user", gus) }) }
        // This is a lambda, so each call re-reads the blocks table for this exact blocker and
        // blocked pair.
        val blocked = { Db.rows("blocks").any { it["blocker_id"].text == me && it["blocked_id"].text == gus } }
        assertTrue(blocked())

        compose.open(Destination.Settings)
        compose.click("Blocked accounts")
        compose.waitForText("@gus")
        compose.click("Unblock")
        // After unblocking, the row's button reads Block and the pair is gone from blocks.
        compose.waitForText("Block")
        assertTrue(!blocked())
        compose.click("Block")
        compose.waitForText("Unblock")
        assertTrue(blocked())
    }

    @Test
    fun helpTopicsOpenAndTheSearchFilters() {
        signIn()
        compose.open(Destination.Help)
        compose.waitForText("Help & Support")
        compose.click("How do I change my password?")
        // substring = true matches part of the longer answer text.
        compose.waitForText("We'll email you a code", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        // A query that matches no topic brings up the empty-search message.
        compose.waitForText("Nothing here matches that", substring = true)
    }

    @Test
    fun whatsNewShowsTheLatestReleaseAndMarksItSeen() {
        // Two releases are seeded. r2 has the later released_on, a summary, and two entries of
        // different kinds.
        Db.insert("app_releases", obj("id" to "r1", "version" to "1.2", "released_on" to "2026-10-01"), null)
        Db.insert("app_releases", obj("id" to "r2", "version" to "1.3", "released_on" to "2026-12-01", "summary" to "Winter build"), null)
        Db.insert("app_release_entries", obj("release_id" to "r2", "kind" to "feature", "title" to "Sleep timer", "position" to 1), null)
        Db.insert("app_release_entries", obj("release_id" to "r2", "kind" to "fix", "title" to "Queue no longer skips", "position" to 2), null)
        signIn()
        // Before the page opens, r2 is not yet recorded as seen.
        assertNotEquals("r2", SeenReleaseStore.seenId.value)
        compose.open(Destination.WhatsNew)
        compose.waitForText("Torrador 1.3")
        compose.waitForText("Winter build")
        // Only the features section is expanded, so the other entry's title is never composed, as
        // the next assertion checks.
        compose.click("New Features (1)")
        compose.waitForText("Sleep timer")
        assertEquals(0, compose.onAllNodesWithText("Queue no longer skips").fetchSemanticsNodes().size)
        // Opening the page records r2 as seen, and hasUnread then reports nothing new for it.
        assertEquals("r2", SeenReleaseStore.seenId.value)
        assertTrue(!SeenReleaseStore.hasUnread("r2", SeenReleaseStore.seenId.value))
    }
}
