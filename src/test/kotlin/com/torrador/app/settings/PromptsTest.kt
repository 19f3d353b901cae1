package com.torrador.app.settings

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.signedInAccount
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rating dialog and the "how did you find us" question, as sign-in brings them up. */
@RunWith(RobolectricTestRunner::class)
class PromptsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private fun prefs(name: String) = compose.activity.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun signIn(): String {
        signedInAccount("fay@example.com")
        compose.waitForText("Library")
        return SupabaseModule.client.auth.currentUserOrNull()!!.id
    }

    private fun settled() = runBlocking { SupabaseModule.client.postgrest.rpc("feedback_settled").decodeAs<Boolean>() }

    /**
     * The rating prompt's store keeps the preferences of the first test that used it; before and after each test
     * here it lets them go, so that it reads this test's own (and the next test's) again.
     */
    @Before
    @After
    fun forgetFeedbackPreferences() {
        val store = Class.forName("com.torrador.app.feedback.FeedbackPromptStore")
        store.getDeclaredField("preferences").apply { isAccessible = true }.set(store.getField("INSTANCE").get(null), null)
    }

    private fun feedbackDue() {
        // Something was played, and this sign-in is the fifth open.
        prefs("feedback_prompt").edit().putBoolean("has_played", true).putInt("app_opens", 4).commit()
    }

    // A text field in a dialog never lets compose idle under the shared w411dp-h891dp qualifiers
    // (robolectric/robolectric#8460); the density alone keeps it idle.
    @Test
    @Config(qualifiers = "xxhdpi")
    fun rateTheAppFromTheFeedbackDialog() {
        feedbackDue()
        val me = signIn()
        compose.waitForText("Enjoying Torrador?")
        assertTrue(!settled())
        compose.onNodeWithContentDescription("4 stars").performClick()
        compose.waitForText("Anything you'd add?")
        compose.onNode(hasSetTextAction()).performTextInput("More jazz")
        compose.click("Send")
        compose.waitForText("Thanks for your feedback")
        val row = Db.rows("feedback").single()
        assertEquals(listOf(me, "4", "More jazz", "1.3 (7)"), listOf("user_id", "rating", "message", "app_version").map { row[it].text })
        assertTrue(settled())
        compose.click("OK")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Thanks for your feedback").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun neverAskAgainIsKeptOnTheAccount() {
        feedbackDue()
        val me = signIn()
        compose.waitForText("Enjoying Torrador?")
        compose.click("Don't ask again")
        compose.waitUntil(15_000) { Db.rows("profiles").first { it["id"].text == me }["feedback_declined_at"].text != null }
        assertTrue(settled())
        assertTrue(Db.rows("feedback").isEmpty())
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun howDidYouFindUsOnTheSecondOpen() {
        prefs("how_found").edit().putInt("opens", 1).commit()
        val me = signIn()
        // The question waits a few seconds after the open; virtual time moves a second per poll.
        compose.waitUntil(15_000) {
            compose.mainClock.advanceTimeBy(1_000L)
            compose.onAllNodesWithText("How did you find Torrador?").fetchSemanticsNodes().isNotEmpty()
        }
        compose.click("Somewhere else")
        compose.onNode(hasSetTextAction()).performTextInput("  a podcast  ")
        compose.click("Send")
        compose.waitForText("Thanks for telling us")
        val row = Db.rows("how_found").single()
        assertEquals(listOf(me, "other", "a podcast"), listOf("user_id", "source", "detail").map { row[it].text })
        assertTrue(prefs("how_found").getBoolean("done", false))
    }

    @Test
    fun howDidYouFindUsIsNotAskedOnTheFirstOpen() {
        signIn()
        repeat(10) { compose.mainClock.advanceTimeBy(1_000L) }
        compose.waitForIdle()
        assertEquals(1, prefs("how_found").getInt("opens", 0))
        assertTrue(compose.onAllNodesWithText("How did you find Torrador?").fetchSemanticsNodes().isEmpty())
    }
}
