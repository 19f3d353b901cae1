/*
 * Tests the update check against a JDK HttpServer on a free local port, which serves whatever JSON
 * the manifest field holds and counts its fetches. The check runs three ways: UpdateChecker
 * directly, the signed-in start-up check, and Home's account menu. Between calls,
 * UpdateManifestStore keeps the day's check and any dismissals, and its cached preferences are
 * cleared before and after each test. The last test renders UpdatePrompt on its own to compare the
 * optional and required forms.
 */
package com.torrador.app.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import androidx.test.core.app.ActivityScenario
import com.torrador.app.BuildConfig
import com.torrador.app.MainActivity
import com.torrador.app.SignedInAppUpdateCheck
import com.torrador.app.click
import com.torrador.app.freshBackend
import com.torrador.app.playback.bindPlaybackService
import com.torrador.app.playback.releasePlaybackService
import com.torrador.app.signedInAccount
import com.torrador.app.ui.update.UpdatePrompt
import com.torrador.app.update.UpdateChecker
import com.torrador.app.update.UpdateManifestStore
import com.torrador.app.update.UpdateState
import com.torrador.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/**
 * The update check against a manifest served on 127.0.0.1 (the app's check through its
 * UPDATE_MANIFEST_URL setting), and the prompt it brings up.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * The rule hosts an empty ComponentActivity; one test sets its content and another launches
     * MainActivity over it.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * This body is served on every request; tests replace it between checks to change what the
     * server offers.
     */
    private var manifest = ""
    @Volatile private var fetches = 0
    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app/version.json") { exchange ->
            fetches++
            val bytes = manifest.encodeToByteArray()
            // The length sent is the byte count of the UTF-8 body, which can differ from its
            // character count.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            // use closes the response body, which completes the exchange.
            exchange.responseBody.use { it.write(bytes) }
        }
    }
    /**
     * The port is read after start(), so each test gets the address actually bound.
     */
    private val url get() = "http://127.0.0.1:${server.address.port}/app/version.json"

    /** The store keeps the preferences of the first test that used it: it starts over from this test's, and lets them go after. */
    private fun forgetStorePreferences() =
        UpdateManifestStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(UpdateManifestStore, null)

    @Before
    fun start() {
        server.start()
        // The store's cached preferences are dropped, so this test starts with no dismissals or
        // day's check left by an earlier test.
        forgetStorePreferences()
    }

    @After
    fun stop() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0)
        forgetStorePreferences()
    }

    /**
     * Each call uses a new UpdateChecker aimed at this server; force = true makes it fetch again
     * even after the day's check.
     */
    private fun check(force: Boolean = false) = runBlocking { UpdateChecker(manifestUrl = url).check(context, force) }

    private fun manifest(code: Int, minSupported: Int = 0) {
        // apk_url is relative; the expected offers resolve it next to version.json on the same
        // server.
        manifest = """{"version_code": $code, "version_name": "1.4", "apk_url": "torrador-1.4.apk", "min_supported": $minSupported, "summary": "Sleep timer"}"""
    }

    @Test
    fun aNewerBuildIsOfferedOnceADay() {
        manifest(9)
        // The expected offer has build 9 with the apk beside the manifest, and it is not required
        // because min_supported is 0.
        val offer = UpdateState.Available(9, "1.4", url.replace("version.json", "torrador-1.4.apk"), required = false, summary = "Sleep timer")
        // The signed-in start-up's check, as the build setting points it here.
        val shown = mutableStateOf<UpdateState>(UpdateState.None)
        // The build setting is pointed here only for this call and cleared in finally, so no other
        // test sees this port.
        BuildConfig.UPDATE_MANIFEST_URL = url
        try {
            runBlocking { SignedInAppUpdateCheck(context, shown) }
        } finally {
            BuildConfig.UPDATE_MANIFEST_URL = ""
        }
        assertEquals(offer, shown.value)
        // The start-up check counted as the day's check, so a plain check now returns None.
        assertEquals(UpdateState.None, check())
        // A forced check fetches again and offers the same build.
        assertEquals(offer, check(force = true))
        UpdateManifestStore.dismiss(9)
        // Once build 9 is dismissed, even a forced check offers nothing.
        assertEquals(UpdateState.None, check(force = true))
    }

    /** Home's account menu: "Backgrounds" stays away unless the server allows it; "Update the app" checks at once. */
    @Test
    fun theAccountMenuChecksForAnUpdate() {
        // This class has no BackendRule, so the test sets up the backend and playback itself and
        // releases playback in finally.
        freshBackend()
        bindPlaybackService()
        // A manifest at 7 offers nothing, as aBrokenManifestOrTheSameBuildOffersNothing shows, so
        // start-up brings up no prompt.
        manifest(7)
        BuildConfig.UPDATE_MANIFEST_URL = url
        try {
            signedInAccount("eve@example.com")
            // The app opens over the rule's empty activity; the rule reads every composed window.
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForText("Home")
                // The start-up check found this build current; the next one comes out after it.
                compose.waitUntil(15_000) { fetches > 0 }
                manifest(9)
                compose.click("Account")
                compose.waitForText("EVE")
                assertTrue(compose.onAllNodesWithText("Backgrounds").fetchSemanticsNodes().isEmpty())
                compose.click("Update the app")
                // The prompt appears even though the start-up check already ran, which a plain
                // same-day check would not allow.
                compose.waitForText("UPDATE AVAILABLE")
            }
        } finally {
            BuildConfig.UPDATE_MANIFEST_URL = ""
            releasePlaybackService()
        }
    }

    @Test
    fun belowTheFloorTheUpdateIsRequiredEvenWhenDismissed() {
        manifest(9, minSupported = 8)
        // The store is set up here because dismiss is called before any check has run.
        UpdateManifestStore.init(context)
        UpdateManifestStore.dismiss(9)
        // A min_supported of 8 lies above the build this test runs as, so the offer is required
        // even though 9 was dismissed.
        assertTrue((check() as UpdateState.Available).required)
    }

    @Test
    fun aBrokenManifestOrTheSameBuildOffersNothing() {
        manifest = "not json"
        // An unparseable body gives None rather than an error.
        assertEquals(UpdateState.None, check())
        // A failed fetch does not count as the day's check.
        manifest(9)
        // No force is needed here, because the failed fetch before left no day's check behind.
        assertTrue(check() is UpdateState.Available)
        manifest(7)
        // A manifest at 7 offers nothing even when forced.
        assertEquals(UpdateState.None, check(force = true))
    }

    @Test
    fun anOptionalPromptCanBeLaterARequiredOneCannot() {
        // These counters record how often each callback of the prompt runs.
        var dismissed = 0
        var updates = 0
        val optional = UpdateState.Available(9, "1.4", "https://example/a.apk", required = false, summary = "Sleep timer")
        val shown = mutableStateOf(optional)
        compose.setContent { UpdatePrompt(shown.value, onUpdate = { updates++ }, onDismiss = { dismissed++ }) }
        compose.waitForText("UPDATE AVAILABLE")
        compose.waitForText("Torrador 1.4")
        compose.waitForText("Sleep timer")
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Update").performClick()
        assertEquals(1, dismissed)
        // Later and Update each call their own callback once; the prompt stays up because shown is
        // not changed.
        assertEquals(1, updates)

        // Marking the same offer as required recomposes the prompt under UPDATE NEEDED, with no
        // Later button.
        shown.value = optional.copy(required = true)
        compose.waitForText("UPDATE NEEDED")
        assertTrue(compose.onAllNodesWithText("Later").fetchSemanticsNodes().isEmpty())
    }
}
