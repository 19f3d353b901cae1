/*
 * Drives the report sheet in MainActivity against the backend stub and checks what reaches the
 * content_reports table. Each test signs in first. reportSong then opens the sheet on the
 * activity's ReportViewModel and walks every step up to Send. The tests then read the stub's rows
 * for three cases: one filed report, a refused second report on the same song, and too-short
 * details that leave the table empty.
 */
package com.torrador.app.report

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.signedInAccount
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reporting content through the report sheet. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * BackendRule is the outer rule, so it applies before the activity launches and tears down
     * after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * The same activity-scoped provider returns the ViewModel instance that the on-screen sheet
     * uses, so open() here drives the visible sheet.
     */
    private val report get() = ViewModelProvider(compose.activity)[ReportViewModel::class.java]
    private lateinit var me: String

    @Before
    fun signIn() {
        signedInAccount("fay@example.com")
        compose.waitForText("Library")
        // The !! fails the test here if sign-in left no session, rather than later in an
        // assertion.
        me = SupabaseModule.client.auth.currentUserOrNull()!!.id
    }

    /** Opens the sheet for a song the way the song menu does, and fills it in up to sending. */
    private fun reportSong(details: String = "These are fake streams on a stolen track.") {
        // open runs on the main thread, as a menu click would, and names user-2 as the reported
        // user.
        compose.runOnUiThread { report.open(ReportTarget(ReportSubjectType.SONG, "song-1", "Blue Song", reportedUserId = "user-2")) }
        compose.click("Spam or scam")
        compose.click("Continue")
        compose.click("Audio")
        // Matching on both the set-text action and the label picks the editable field, not another
        // node that shows the same words.
        compose.onNode(hasSetTextAction() and hasText("What happened?")).performTextInput(details)
        compose.onNode(hasSetTextAction() and hasText("Your name")).performTextInput("Fay")
        compose.click("I believe in good faith that this report is accurate and complete.")
        compose.click("Send report")
    }

    @Test
    fun aSongReportIsFiled() {
        reportSong()
        compose.waitForText("Thanks, we've got your report")
        // single() throws on zero rows or on more than one, so this also checks that exactly one
        // report was written.
        val row = Db.rows("content_reports").single()
        assertEquals(me, row["reporter_id"].text)
        assertEquals("song", row["target_type"].text)
        assertEquals("spam_scam", row["reason"].text)
        // The "Spam or scam" choice is stored as spam_scam, with priority 1 for this reason.
        assertEquals("1", row["priority"].text)
    }

    @Test
    fun aSecondOpenReportOnTheSameSubjectIsRefused() {
        reportSong()
        compose.waitForText("Thanks, we've got your report")
        // Done dismisses the confirmation before the same song is reported a second time.
        compose.click("Done")
        reportSong()
        compose.waitForText("You have already reported this, and we are still looking at it. There is no need to send it again.")
        // The refusal appears only as a message; the first report stays the only row.
        assertEquals(1, Db.rows("content_reports").size)
    }

    @Test
    fun tooShortDetailsAreShownAndNothingIsSent() {
        reportSong(details = "Too short")
        // "Too short" has 9 characters and the sheet asks for 11 more, which puts its minimum at
        // 20; the check runs before anything is sent.
        compose.waitForText("Add 11 more characters.")
        assertEquals(0, Db.rows("content_reports").size)
    }
}
