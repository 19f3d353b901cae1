/*
 * Checks the list of trusted collaborators kept for me: ana gets an artist profile named "Ana
 * Sol", and me opens the list from the inbox's settings button, searches for her, picks her, then
 * removes her. Each step is checked in the collab_auto_accept rows that belong to me, then on
 * screen.
 */
package com.torrador.app.messaging

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.open
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The trusted collaborators, picked from an artist search and removed again. */
@RunWith(RobolectricTestRunner::class)
class CollabTrustTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var me: String
    private lateinit var anaArtist: String

    @Before
    fun setUp() {
        val ana = account("ana@example.com")
        // The profile's generated id is what a trust row must point at.
        anaArtist = Db.insert("artist_profiles", obj("user_id" to ana, "artist_name" to "Ana Sol"), ana)!!["id"].text!!
        me = account("me@example.com")
        compose.waitForText("Library")
    }

    /**
     * Artist ids of my trust rows; mapNotNull drops rows whose artist_id is null.
     */
    private fun trusted() = Db.rows("collab_auto_accept").filter { it["user_id"].text == me }.mapNotNull { it["artist_id"].text }

    @Test
    fun trustAndRemoveAnArtist() {
        // The inbox's settings button opens the trusted list.
        compose.open(Destination.Messages)
        compose.waitForText("Messages")
        compose.onNodeWithContentDescription("Message settings").performClick()
        compose.waitForText("You haven't trusted anyone yet.")
        compose.onNode(hasSetTextAction()).performTextInput("Ana")
        compose.click("Ana Sol")
        // Comparing with a one-item list also checks that no other artist was added.
        compose.waitUntil(10_000) { trusted() == listOf(anaArtist) }
        compose.click("Remove")
        // Removal must delete the row, and the empty-list message must come back.
        compose.waitUntil(10_000) { trusted().isEmpty() }
        compose.waitForText("You haven't trusted anyone yet.")
    }
}
