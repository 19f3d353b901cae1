/*
 * Presses "Continue with Google" after installing GoogleAccountProvider on the activity's phone.
 * The stub server's id_token grant then signs that address in. The tests cover a new address, an
 * address already registered by email, and a phone with no Google account.
 */
package com.torrador.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.stubs.Db
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Continue with Google" on the welcome screen, with [GoogleAccountProvider] as the phone's Google account. */
@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun aNewAddressSignsIn() {
        googleAccountOnPhone(compose.activity, "ida@example.com")
        compose.click("Continue with Google")
        compose.waitForText("Library")
        assertEquals("ida@example.com", SupabaseModule.client.auth.currentUserOrNull()?.email)
    }

    @Test
    fun anAccountMadeWithEmailSignsIn() {
        confirmedAccount("jo@example.com")
        // After the reset only jo exists, so there is a single profile row.
        val id = Db.rows("profiles").single()["id"].text
        googleAccountOnPhone(compose.activity, "jo@example.com")
        compose.click("Continue with Google")
        compose.waitForText("Library")
        // The same user id means the Google sign-in reached the existing email account instead of
        // creating a second one.
        assertEquals(id, SupabaseModule.client.auth.currentUserOrNull()?.id)
    }

    @Test
    fun noGoogleAccountOnThePhone() {
        googleAccountOnPhone(compose.activity, null)
        compose.click("Continue with Google")
        compose.waitForText("No Google account on this device", substring = true)
    }
}
