/*
 * UI tests for the signed-in app shell and the account jobs started from Settings, run under
 * Robolectric. Each test runs with BackendRule outside the compose rule, and every test starts
 * from a freshly signed-in account. A test drives the screen through compose actions and presses
 * back through the activity's OnBackPressedDispatcher. It then checks the outcome in three ways:
 * the NavigationViewModel's state, saved theme preferences, or by calling the Supabase auth client
 * directly once the UI flow has finished. Emailed codes for password change and account deletion
 * are read back from StubServer.
 */
package com.torrador.app

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.navigation.TabReselects
import com.torrador.app.ui.theme.ThemePreferences
import com.torrador.stubs.StubServer
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The signed-in shell and the account jobs reached from Settings. */
@RunWith(RobolectricTestRunner::class)
class SignedInTest {
    /**
     * This is not a rule on its own; it runs only through the chain below, so annotating it as
     * well would apply it a second time.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule wraps the inner one, so BackendRule is in place before MainActivity launches
     * and is torn down only after the activity has gone.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * A getter rather than a stored value, so each read asks the current activity's
     * ViewModelProvider and gets the instance scoped to that activity.
     */
    private val navigation get() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]

    @Before
    fun signIn() {
        signedInAccount("fay@example.com")
        // Waiting for the "Library" text means the signed-in shell is drawn before any test starts
        // clicking.
        compose.waitForText("Library")
    }

    /**
     * Opens Settings, waits for the entry, then scrolls it into view before clicking, because
     * performClick alone cannot reach an entry below the visible part of the list.
     */
    private fun openSettingsAndClick(text: String) {
        compose.open(Destination.Settings)
        compose.waitForText(text)
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /**
     * "Change password" is both the Settings entry and a dialog button, so the matcher takes only
     * the clickable node that sits inside a dialog.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    @Test
    fun tabsReselectAndBack() {
        val reselected = mutableListOf<MainTab>()
        // With the Unconfined dispatcher, launch runs the collector at once up to its first
        // suspension, so it is already listening before the first click.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { TabReselects.events.collect { reselected += it } }
        // The first click on "Library" only selects the tab; the second click is the reselect that
        // should emit exactly one event.
        compose.click("Library")
        assertEquals(MainTab.LIBRARY, navigation.selectedTab.value)
        // The library tab has its own "Library" title; the bottom bar's label comes last.
        compose.onAllNodesWithText("Library").onLast().performClick()
        assertEquals(listOf(MainTab.LIBRARY), reselected)
        // Cancelling the scope stops the collector so it does not outlive this test.
        scope.cancel()

        // With Settings opened over the Library tab, the first back returns to that tab and the
        // second goes on to the Home tab.
        compose.open(Destination.Settings)
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(Destination.Tab(MainTab.LIBRARY), navigation.current.value)
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(Destination.Tab(MainTab.HOME), navigation.current.value)
    }

    @Test
    fun theLightThemeSwitchPersists() {
        compose.open(Destination.Settings)
        compose.waitForText("Light background")
        // The first toggleable node on the Settings screen is taken as the light-background
        // switch.
        compose.onAllNodes(isToggleable())[0].performClick()
        // Waiting for idle lets the switch's write finish before a fresh ThemePreferences reads
        // it.
        compose.waitForIdle()
        assertTrue(ThemePreferences(compose.activity).loadLightTheme())

        // Recreating the activity rebuilds the screen from scratch, so the switch still being on
        // shows that the value is loaded back from storage.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Light background")
        compose.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test
    fun logOutReturnsToTheWelcomeScreen() {
        openSettingsAndClick("Log out")
        compose.waitForText("Sign up free")
        // A null session after the welcome screen appears shows that logging out cleared the auth
        // client too, not only the UI.
        assertEquals(null, SupabaseModule.client.auth.currentSessionOrNull())
    }

    // A text field in a dialog never lets compose idle under the shared w411dp-h891dp qualifiers
    // (as in the settings prompts' tests).
    @Config(qualifiers = "xxhdpi")
    @Test
    fun changePasswordWithTheEmailedCode() {
        openSettingsAndClick("Change password")
        inDialog("Send code").performClick()
        compose.skipCaptcha()
        compose.waitForText("Enter the code we sent, then choose a new password.")
        // The three-character "new" is typed before any code is entered. The first submit
        // therefore asks for the code, and the second submit, with the code filled in, hits the
        // length rule, so each message is reached in turn.
        compose.field("New password").performTextInput("new")
        inDialog("Change password").performClick()
        compose.waitForText("Enter the 6-digit code from your email.")
        compose.codeBoxes().performTextInput(StubServer.emailCode("fay@example.com")!!)
        inDialog("Change password").performClick()
        compose.waitForText("Use at least 6 characters.")
        // Replacing the text with the eight-character "newpass1" passes the six-character minimum.
        compose.field("New password").performTextReplacement("newpass1")
        inDialog("Change password").performClick()
        compose.waitForText("Password changed")
        // runBlocking rethrows any sign-in failure, so the test fails unless the new password was
        // really stored.
        runBlocking {
            SupabaseModule.client.auth.signInWith(Email) { email = "fay@example.com"; password = "newpass1" }
        }
    }

    @Test
    fun deleteTheAccountWithTheEmailedCode() {
        openSettingsAndClick("Delete account")
        compose.click("I understand")
        compose.click("Email me a code")
        compose.skipCaptcha()
        compose.waitForText("Enter the code we sent", substring = true)
        compose.codeBoxes().performTextInput(StubServer.emailCode("fay@example.com")!!)
        compose.click("Delete my account")
        compose.waitForText("Sign up free")
        // The sign-in is expected to throw. runCatching keeps the exception; if sign-in succeeded,
        // it would be null and the cast below would fail the test.
        val refused = runCatching {
            runBlocking { SupabaseModule.client.auth.signInWith(Email) { email = "fay@example.com"; password = "secret1" } }
        }.exceptionOrNull()
        // InvalidCredentials shows that the deleted account can no longer sign in with its
        // password.
        assertEquals(AuthErrorCode.InvalidCredentials, (refused as AuthRestException).errorCode)
    }
}
