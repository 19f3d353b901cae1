/*
 * Launches MainActivity through ActivityScenario with an empty compose rule and no BackendRule, so
 * each test prepares its own state. One blanks the server URL to reach the setup notice, and the
 * other resets the backend to start signed out.
 */
package com.torrador.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start from MainActivity and the session gate. */
@RunWith(RobolectricTestRunner::class)
class SetupTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aBuildWithNoServerSettingShowsTheSetupNotice() {
        val url = BuildConfig.SUPABASE_URL
        // This test relies on SUPABASE_URL being writable, and the finally block restores it.
        BuildConfig.SUPABASE_URL = ""
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForText("Add SUPABASE_URL and SUPABASE_ANON_KEY", substring = true)
            }
        } finally {
            BuildConfig.SUPABASE_URL = url
        }
    }

    @Test
    fun signedOutStartShowsTheWelcomeScreen() {
        // With no BackendRule here, the backend is reset by hand.
        freshBackend()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Sign up free")
        }
    }
}
