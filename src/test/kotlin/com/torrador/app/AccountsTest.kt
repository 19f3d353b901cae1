/*
 * Drives the account switcher through the UI against the stub server, which BackendRule empties
 * before each test. Each test signs in one account, opens the SwitchAccount destination and then
 * checks either the client's current user or the switcher view model's state. addHalToGus leaves
 * hal as the session with gus saved, the starting point for two tests. Waits that need work done
 * on the main looper idle the Robolectric looper inside the waitUntil condition.
 * StubServer.reachable is shared global state, so a test that turns it off restores it in finally.
 */
package com.torrador.app

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.ui.navigation.Destination
import com.torrador.stubs.Auth
import com.torrador.stubs.StubServer
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Saved accounts on this phone. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * This rule is applied only through the chain below, not as a rule of its own.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * BackendRule is the outer rule, so the server is reset and the session cleared before the
     * compose rule launches the activity, and its after() runs once the compose rule has finished.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Reads the client's session directly rather than the screen, and is null when signed out.
     */
    private fun currentEmail() = SupabaseModule.client.auth.currentUserOrNull()?.email

    /** Signed in as gus, adds hal through the log-in screen. */
    private fun addHalToGus() {
        // hal is created first because confirmedAccount signs out afterwards. Only then is gus
        // signed in, so the app starts as gus. In the other order the session would end up
        // cleared.
        confirmedAccount("hal@example.com")
        signedInAccount("gus@example.com")
        compose.waitForText("Library")
        compose.open(Destination.SwitchAccount)
        compose.click("Add another account")
        // This link shows that the log-in screen remembers gus as the account to return to.
        compose.waitForText("Back to gus@example.com")
        // The first "Log in" opens the form from that screen and the second submits it.
        compose.click("Log in")
        compose.field("Email").performTextInput("hal@example.com")
        compose.field("Password").performTextInput("secret1")
        compose.click("Log in")
        compose.skipCaptcha()
        compose.waitForText("Library")
        // The switch went to hal, so gus is now the saved, inactive account.
        assertEquals("hal@example.com", currentEmail())
    }

    @Test
    fun addAnotherAccountThenContinueAsTheSavedOne() {
        confirmedAccount("hal@example.com")
        signedInAccount("gus@example.com")
        compose.waitForText("Library")
        compose.open(Destination.SwitchAccount)
        compose.click("Add another account")
        // Going back restores the saved gus session without a new log-in.
        compose.click("Back to gus@example.com")
        compose.waitForText("Library")
        assertEquals("gus@example.com", currentEmail())
    }

    @Test
    fun aSavedAccountTheServerRefusesIsForgotten() {
        addHalToGus()
        compose.open(Destination.SwitchAccount)
        // Takes the switcher from the activity's ViewModel store so the test can read its uiState
        // and find gus's user id.
        val switcher = ViewModelProvider(compose.activity)[AccountSwitcherViewModel::class.java]
        // Deleted elsewhere: its token is refused, and the switch drops it from the list.
        Auth.removeUser(switcher.uiState.value.accounts.first { it.email == "gus@example.com" }.userId)
        compose.click("gus@example.com")
        // Each poll idles the main looper, and the wait ends once gus is no longer in the list.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); switcher.uiState.value.accounts.none { it.email == "gus@example.com" } }
    }

    @Test
    fun switchToASavedAccountAndForgetAnother() {
        addHalToGus()
        compose.open(Destination.SwitchAccount)
        // A switch the server can't answer fails, and the saved account stays offered.
        StubServer.reachable = false
        // The finally block makes sure the server is reachable again for the rest of this test and
        // for later ones.
        try {
            compose.click("gus@example.com")
            val switcher = ViewModelProvider(compose.activity)[AccountSwitcherViewModel::class.java]
            compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); switcher.uiState.value.errorMessage != null }
            // The failed switch reports the server-side error message.
            assertEquals("Something went wrong on our side. Try again in a moment.", switcher.uiState.value.errorMessage)
        } finally {
            StubServer.reachable = true
        }
        // Waits for the "Switching to" indicator to clear before trying again.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Switching to").fetchSemanticsNodes().isEmpty() }
        // The same switch is retried now that the server answers.
        compose.click("gus@example.com")
        // The switch finishes on the main looper, which only the wait's own idling runs.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); currentEmail() == "gus@example.com" }
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Switching to").fetchSemanticsNodes().isEmpty() }

        compose.open(Destination.SwitchAccount)
        // This first "Remove" only opens a confirmation dialog.
        compose.click("Remove")
        // The button label also matches outside the dialog, so the dialog ancestor picks the
        // confirming button.
        compose.onNode(hasText("Remove") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        // The entry is hal, which is now the only other saved account after the switch to gus.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("hal@example.com").fetchSemanticsNodes().isEmpty() }
    }
}
