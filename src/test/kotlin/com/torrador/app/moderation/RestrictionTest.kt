/*
 * Signs in an account that has a row in "restrictions" and checks which screen the gate shows. A
 * future suspended_until shows the suspension, null shows the account as closed, and a time
 * already past lets the app reach Library.
 */
package com.torrador.app.moderation

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.confirmedAccount
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The restriction / suspension gate. */
@RunWith(RobolectricTestRunner::class)
class RestrictionTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * BackendRule wraps the compose rule, so the stub backend exists before MainActivity starts.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /** A confirmed account with a restriction row (as staff would set it), then signed in. */
    private fun signInRestricted(suspendedUntil: Instant?) {
        confirmedAccount("fay@example.com")
        val id = Db.rows("profiles").single { it["username"].text == "fay" }["id"].text
        // The row is inserted with no acting user and before sign-in, so it is already in place
        // when the session starts. A null Instant is stored as null.
        Db.insert("restrictions", obj("user_id" to id, "suspended_until" to suspendedUntil?.toString()), null)
        // Blocks the test until the sign-in call returns.
        runBlocking {
            SupabaseModule.client.auth.signInWith(Email) {
                email = "fay@example.com"
                password = "secret1"
            }
        }
    }

    @Test
    fun aSuspendedAccountSeesOnlyTheSuspension() {
        signInRestricted(Instant.now().plus(3, ChronoUnit.DAYS))
        compose.waitForText("This account is suspended")
        // The suspension screen offers Sign out, which leads back to the signed-out start screen.
        compose.click("Sign out")
        compose.waitForText("Sign up free")
    }

    @Test
    fun aClosedAccountSeesThatItIsClosed() {
        signInRestricted(null)
        compose.waitForText("This account is closed")
    }

    @Test
    fun aSuspensionThatHasEndedLetsTheAppIn() {
        // One hour in the past, so the suspension has already ended.
        signInRestricted(Instant.now().minus(1, ChronoUnit.HOURS))
        compose.waitForText("Library")
    }
}
