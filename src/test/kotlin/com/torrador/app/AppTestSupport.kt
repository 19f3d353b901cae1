package com.torrador.app

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.auth.Captcha
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.stubs.Db
import com.torrador.stubs.StubServer
import com.torrador.stubs.now
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * The replacement server, started once per test JVM and emptied before each test, with the
 * app's session cleared. Use it as the outer rule, around the compose rule.
 */
class BackendRule : ExternalResource() {
    override fun before() {
        freshBackend()
        // The host's part: Android binds the app's media session service when the player connects.
        com.torrador.app.playback.bindPlaybackService()
    }

    // Released while the test's receivers are still registered: the player unregisters its own.
    override fun after() = com.torrador.app.playback.releasePlaybackService()
}

/** Starts the replacement server once per JVM (on the port the build points the app at), empties it and clears the app's session. */
fun freshBackend() {
    StubServer.start(java.net.URI(BuildConfig.SUPABASE_URL).port)
    StubServer.reset()
    runBlocking {
        SupabaseModule.client.auth.awaitInitialization()
        SupabaseModule.client.auth.clearSession()
    }
}

/** Signs up through the app's client, as another device would; the address stays unconfirmed. */
fun unconfirmedAccount(email: String, password: String = "secret1") = runBlocking {
    SupabaseModule.client.auth.signUpWith(Email) {
        this.email = email
        this.password = password
        data = buildJsonObject { put("username", email.substringBefore('@')) }
    }
    Unit
}

/**
 * A confirmed account past onboarding (its taste picked, so the taste picker stays away); the app
 * is signed into it afterwards. [onboarded] false leaves the onboarding to do.
 */
fun signedInAccount(email: String, password: String = "secret1", onboarded: Boolean = true) = runBlocking {
    unconfirmedAccount(email, password)
    SupabaseModule.client.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email, StubServer.emailCode(email)!!)
    if (onboarded) {
        val uid = SupabaseModule.client.auth.currentUserOrNull()!!.id
        Db.update("profiles", obj("taste_picked_at" to now())) { it["id"].text == uid }
    }
}

/** A confirmed account; the app stays signed out. */
fun confirmedAccount(email: String, password: String = "secret1") = runBlocking {
    signedInAccount(email, password)
    SupabaseModule.client.auth.clearSession()
}

/** Waits until some node shows [text] (a substring when [substring]). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Scrolls [text] into view where it sits in a scrolling column, then clicks it once it is enabled. */
fun ComposeTestRule.click(text: String) {
    waitUntil(15_000) { onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    val node = onNodeWithText(text)
    runCatching { node.performScrollTo() }
    node.performClick()
}

/** Waits for [text], scrolling the page's list to it where it lies there (dialogs show it as it is). */
fun ComposeTestRule.see(text: String) {
    waitUntil(15_000) {
        runCatching { onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text)) }
        onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Scrolls to the node showing [text] and clicks it through its semantics. */
fun ComposeTestRule.tap(text: String) {
    see(text)
    onAllNodes(hasText(text) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
}

/** Clicks the first control described as [description] once it shows. */
fun ComposeTestRule.tapIcon(description: String) {
    waitUntil(15_000) { onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasContentDescription(description)).onFirst().performSemanticsAction(SemanticsActions.OnClick)
}

/** The next activity started with [action], skipping others (the notification permission request). */
fun AndroidComposeTestRule<*, out ComponentActivity>.started(action: String): Intent {
    var found: Intent? = null
    waitUntil(15_000) {
        val next = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity
        if (next?.action == action) found = next
        found != null
    }
    return found!!
}

/** The six code boxes (the one text field that is neither the email nor a password). */
fun ComposeTestRule.codeBoxes(): SemanticsNodeInteraction =
    onNode(hasSetTextAction() and !hasText("Email") and !hasText("New password"))

/** The text field whose label or text is [label]. */
fun ComposeTestRule.field(label: String): SemanticsNodeInteraction =
    onNode(hasSetTextAction() and hasText(label))

/**
 * The captcha page can't load here: once the app asks for a token, the main looper is idled past
 * the captcha's 60 s wait, after which the app goes on without a token.
 */
fun ComposeTestRule.skipCaptcha() {
    waitUntil(15_000) { Captcha.request.value != null }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
    waitForIdle()
}

/** Opens [destination] the way the app's menus do, through its NavigationViewModel. */
fun <A : ComponentActivity> AndroidComposeTestRule<*, A>.open(destination: Destination) {
    runOnUiThread { ViewModelProvider(activity)[NavigationViewModel::class.java].push(destination) }
    waitForIdle()
}
