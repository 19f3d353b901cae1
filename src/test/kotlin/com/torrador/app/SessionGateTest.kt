/*
 * Checks the gate shown while a saved session can't be refreshed. An expired session is imported
 * while the stub server is unreachable. The app should then show the offline notice while the
 * phone has no network, the indeterminate loader once the network returns, and the shell once the
 * server answers. network() fakes the phone's connectivity through Robolectric shadows and starts
 * Connectivity again so it picks up the change.
 */
package com.torrador.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.torrador.app.data.Connectivity
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.stubs.StubServer
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import kotlin.time.Duration.Companion.minutes

/** While a saved session can't be refreshed, the loader, or the offline notice when there is no network; then the app. */
@RunWith(RobolectricTestRunner::class)
class SessionGateTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /** Connectivity reads the network of this test's phone (it keeps the first phone it was started on). */
    private fun network(online: Boolean) {
        val manager = compose.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Online gets the INTERNET capability on the active network, and offline only marks the
        // default network inactive.
        shadowOf(manager).setDefaultNetworkActive(online)
        if (online) shadowOf(manager).setNetworkCapabilities(manager.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Clearing this private static flag through reflection lets start register again against
        // this activity.
        Connectivity::class.java.getDeclaredField("registered").apply { isAccessible = true }.setBoolean(null, false)
        Connectivity.start(compose.activity)
    }

    @Test
    fun aSavedSessionThatCannotRefreshShowsTheOfflineNoticeThenTheLoaderUntilItRefreshes() {
        // A real session is made by signing in, then cleared so the app holds no session until the
        // import.
        val expired = runBlocking {
            signedInAccount("ivy@example.com")
            SupabaseModule.client.auth.currentSessionOrNull()!!.also { SupabaseModule.client.auth.clearSession() }
        }.copy(expiresAt = Clock.System.now() - 1.minutes)
        // With the server unreachable, every refresh attempt fails.
        StubServer.reachable = false
        // The import suspends on the refresh, so it runs off the test thread and is cancelled in
        // finally.
        val refresh = CoroutineScope(Dispatchers.IO)
        try {
            network(online = false)
            refresh.launch { SupabaseModule.client.auth.importSession(expired) }
            // The refresh must have failed before the screen is checked.
            compose.waitUntil(15_000) { SupabaseModule.client.auth.sessionStatus.value is SessionStatus.RefreshFailure }
            compose.waitForText("You're offline")

            network(online = true)
            compose.waitUntil(15_000) { compose.onAllNodesWithText("You're offline").fetchSemanticsNodes().isEmpty() }
            // The network is back but the server still refuses, so the loader shows instead of the
            // notice.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()

            StubServer.reachable = true
            // This allows twice the default 15 s for the refresh to succeed once the server
            // answers.
            compose.waitForText("Library", timeoutMs = 30_000)
        } finally {
            StubServer.reachable = true
            refresh.cancel()
            network(online = true)
        }
    }
}
