/*
 * Walks the signed-out flows through the UI: sign-up with an email code and a resend, sign-up
 * field checks, a wrong then a right password, log-in to an unconfirmed address, and a password
 * reset. Codes come from StubServer.emailCode, which gives the latest code sent to an address, so
 * a resend changes what it returns. Log-in, sign-up, resend and send-code requests go through the
 * captcha step and need skipCaptcha. Failed field checks show their message with no captcha step,
 * so those tests skip it.
 */
package com.torrador.app

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.torrador.stubs.StubServer
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The signed-out flow, from the welcome screen into the signed-in shell. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * The first click opens the form from the welcome screen and the second submits it, which
     * starts the captcha.
     */
    private fun logIn(email: String, password: String) {
        compose.click("Log in")
        compose.field("Email").performTextInput(email)
        compose.field("Password").performTextInput(password)
        compose.click("Log in")
        compose.skipCaptcha()
    }

    @Test
    fun signUpWithTheCodeAndAResendLandsInTheShell() {
        compose.click("Sign up free")
        compose.field("Username").performTextInput("ana")
        compose.field("Email").performTextInput("ana@example.com")
        compose.field("Password").performTextInput("secret1")
        compose.click("I agree to the community guidelines")
        compose.click("Create account")
        compose.skipCaptcha()
        compose.waitForText("Check your email")
        // The first code is captured before the resend so the two can be compared.
        val first = StubServer.emailCode("ana@example.com")!!

        compose.click("Send a new code")
        compose.skipCaptcha()
        compose.waitForText("New code sent.")
        val second = StubServer.emailCode("ana@example.com")!!
        // A resend must issue a different code.
        assertNotEquals(first, second)

        // The first code no longer counts.
        compose.codeBoxes().performTextInput(first)
        compose.click("Confirm")
        // Only the message's opening is matched, as a substring.
        compose.waitForText("That code", substring = true)

        // Only the newest code confirms the address and enters the shell.
        compose.codeBoxes().performTextInput(second)
        compose.click("Confirm")
        compose.waitForText("Library")
    }

    @Test
    fun signUpChecksItsFields() {
        compose.click("Sign up free")
        compose.field("Email").performTextInput("bo@example.com")
        compose.field("Password").performTextInput("secret1")
        compose.click("I agree to the community guidelines")
        compose.click("Create account")
        // The username is left empty, and the error shows without any captcha, so it is a local
        // check.
        compose.waitForText("Username is required.")
    }

    @Test
    fun logInWithAWrongThenTheRightPassword() {
        confirmedAccount("cy@example.com", "secret1")
        compose.click("Log in")
        // Submitting with both fields empty triggers the email check.
        compose.click("Log in")
        compose.waitForText("Email is required.")

        compose.field("Email").performTextInput("cy@example.com")
        compose.field("Password").performTextInput("wrong12")
        compose.click("Log in")
        compose.skipCaptcha()
        compose.waitForText("That email or password is not right. Check them and try again.")

        // The text is replaced, not typed in, so the wrong password isn't appended to.
        compose.field("Password").performTextReplacement("secret1")
        compose.click("Log in")
        compose.skipCaptcha()
        compose.waitForText("Library")
    }

    @Test
    fun logInToAnUnconfirmedAddressSendsAFreshCode() {
        unconfirmedAccount("dee@example.com", "secret1")
        // Taken before logging in so the wait below can spot the fresh code.
        val first = StubServer.emailCode("dee@example.com")
        logIn("dee@example.com", "secret1")
        compose.waitForText("That address still needs confirming. We've sent a new code.")
        // The app re-sends the code itself, and that request also goes through the captcha.
        compose.skipCaptcha()
        // The fresh code is sent from the main looper, which only the wait's own idling runs.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); StubServer.emailCode("dee@example.com") != first }
        // Reads the newest code, not `first`.
        compose.codeBoxes().performTextInput(StubServer.emailCode("dee@example.com")!!)
        compose.click("Confirm")
        compose.waitForText("Library")
    }

    @Test
    fun forgotPasswordThenResetWithTheCode() {
        confirmedAccount("eve@example.com", "secret1")
        compose.click("Log in")
        compose.click("Forgot your password?")
        // "eve" is not an address, so the request is refused before anything is sent.
        compose.field("Email").performTextInput("eve")
        compose.click("Send code")
        compose.waitForText("Enter the email you signed up with.")

        compose.field("Email").performTextReplacement("eve@example.com")
        compose.click("Send code")
        compose.skipCaptcha()
        compose.waitForText("Choose a new password")

        // Submitting with no code entered shows the code error first.
        compose.click("Set new password")
        compose.waitForText("Enter the 6-digit code from your email.")
        compose.codeBoxes().performTextInput(StubServer.emailCode("eve@example.com")!!)
        // "new" has 3 characters, under the 6-character minimum.
        compose.field("New password").performTextInput("new")
        compose.click("Set new password")
        compose.waitForText("Use at least 6 characters for the new password.")
        compose.field("New password").performTextReplacement("newpass1")
        compose.click("Set new password")
        // A successful reset signs the user in and lands in the shell.
        compose.waitForText("Library")
    }
}
