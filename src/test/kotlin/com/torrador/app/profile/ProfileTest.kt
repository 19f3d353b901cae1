/*
 * Tests the own profile editor against the stub backend: text fields, pictures, account type,
 * links, privacy switches and verification. signIn seeds rows before load, and editProfile opens
 * Edit profile and waits for its title. answerPicker plays the part of the system picker: it waits
 * for the activity's request for a result, then answers it with a file URI. The test images are
 * written to the activity's cache folder with ImageIO. Tests then read rows from Db and uploaded
 * files from Storage, whose type and bytes show how the app stored them. waitFor runs the main
 * looper on by 100 ms per poll, so delayed retries can finish.
 */
package com.torrador.app.profile

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.field
import com.torrador.app.open
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.Storage
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.awt.image.BufferedImage
import java.time.Duration
import java.io.File
import kotlin.math.abs
import javax.imageio.ImageIO

/** The own profile, edited through Edit profile and Settings, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /** Signs in as fay; [setup] stores her rows before the app loads them. */
    private fun signIn(setup: (String) -> Unit = {}): String {
        // Signs in first, so the user's id exists for setup.
        signedInAccount("fay@example.com")
        val me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        setup(me)
        compose.waitForText("Library")
        return me
    }

    /** Fay's artist page with one song, "Lantern"; returns the song's id. */
    private fun artistWithASong(me: String): String {
        // Inserted as the user; its id links the song below.
        val artist = Db.insert("artist_profiles", obj("artist_name" to "Fay", "user_id" to me), me)!!["id"].text
        // Only the song row is inserted; no audio file is stored for it.
        return Db.insert("songs", obj("artist_id" to artist, "title" to "Lantern", "audio_path" to "a.mp3"), me)!!["id"].text!!
    }

    private fun clickEnabled(text: String) {
        // A node with the text that is disabled or not clickable does not count, so the click
        // waits until the button is usable.
        waitFor { compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(text) and hasClickAction() and isEnabled()).performClick()
    }

    /** Waits for [condition] with the main looper's clock running on (the client retries after a delay). */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /**
     * first() throws if the user has no profile row.
     */
    private fun profile(id: String) = Db.rows("profiles").first { it["id"].text == id }

    private fun editProfile() {
        compose.open(Destination.EditProfile)
        // Waits for the editor's title, so later fields exist before use.
        compose.waitForText("Edit profile")
    }

    /** The system photo picker's part: answers the app's pick with [file], as the picker would. */
    private fun answerPicker(file: File) {
        val shadow = shadowOf(compose.activity)
        // Waits until the app has started an activity for a result, its picker request.
        compose.waitUntil(10_000) { shadow.peekNextStartedActivityForResult() != null }
        // nextStartedActivityForResult takes the request off Robolectric's list, so a later
        // answerPicker finds the next one.
        val request = shadow.nextStartedActivityForResult
        // Answers RESULT_OK with the file's URI as the data, as a picker hands back a pick.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
    }

    /** Clicks the switch on the row of [title]: the switch nearest to it on screen. */
    private fun switchBeside(title: String) {
        compose.waitForText(title)
        // Scrolled into view first, so its bounds can be compared with the visible switches.
        compose.onNodeWithText(title).performScrollTo()
        val y = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.center.y
        val switches = compose.onAllNodes(isToggleable())
        // Picks the switch whose centre is closest vertically: a title centred at y 400 with
        // switches at 380 and 520 gives the first.
        val nearest = switches.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index
        switches[nearest].performClick()
    }

    private fun pictureFile(): File = File(compose.activity.cacheDir, "picked.png").apply {
        // A 64 by 64 all-black PNG, overwritten at the same path on each call.
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", this)
    }

    /** A camera photo stored sideways, 200 x 100, whose EXIF orientation turns it a quarter right. */
    private fun turnedPhotoFile(): File = File(compose.activity.cacheDir, "photo.jpg").apply {
        // Stored 200 wide and 100 tall; turned a quarter it becomes 100 wide and 200 tall.
        ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", this)
        // Only the EXIF tag changes; the pixels stay sideways.
        ExifInterface(path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
    }

    private fun gifFile(size: Int = 64): File = File(compose.activity.cacheDir, "picked.gif").apply {
        // The GIF89a signature followed by size zero bytes.
        writeBytes("GIF89a".toByteArray() + ByteArray(size))
    }

    @Test
    fun loadsTheProfileIntoTheEditor() {
        signIn { me -> Db.update("profiles", obj("bio" to "Night owl")) { it["id"].text == me } }
        editProfile()
        compose.waitForText("fay")
        compose.waitForText("Night owl")
        val viewModel = ViewModelProvider(compose.activity)[ProfileViewModel::class.java]
        assertEquals(1, viewModel.uiState.value.profile?.foundingNumber)
    }

    @Test
    fun editsUsernameBioAndLinks() {
        val me = signIn()
        editProfile()
        compose.waitForText("fay")
        // Cleared first, so the typed name replaces the old one instead of adding to it.
        compose.field("Username").performTextClearance()
        compose.field("Username").performTextInput("fay_sings")
        compose.field("Bio").performTextInput("Songs at night")
        compose.click("Links")
        compose.field("Instagram").performTextInput("@fay.sings")
        // Add link opens a form with Label and Address for a custom link.
        compose.click("Add link")
        compose.waitForText("Label")
        compose.field("Label").performTextInput("Shop")
        compose.field("Address").performTextInput("fay.example/shop")
        compose.click("Add")
        compose.waitForText("Shop")
        // Done saves all the pending edits together; the confirmation is awaited before the row is
        // read.
        compose.click("Done")
        compose.waitForText("Profile saved.")
        val row = profile(me)
        assertEquals("fay_sings", row["username"].text)
        assertEquals("Songs at night", row["bio"].text)
        // social_links is checked as JSON text holding both links.
        assertTrue(row["social_links"].toString().contains("fay.sings"))
        assertTrue(row["social_links"].toString().contains("Shop"))
    }

    @Test
    fun aTooShortUsernameIsRefused() {
        val me = signIn()
        editProfile()
        compose.waitForText("fay")
        compose.field("Username").performTextClearance()
        // Two characters, under the 3 to 30 range in the error message.
        compose.field("Username").performTextInput("fa")
        compose.click("Done")
        compose.waitForText("Username must be 3-30 characters.")
        // The stored username stays as it was.
        assertEquals("fay", profile(me)["username"].text)
    }

    @Test
    fun changesThePictureThroughTheCropper() {
        val me = signIn()
        editProfile()
        compose.click("Change picture")
        answerPicker(pictureFile())
        clickEnabled("Use")
        compose.waitForText("Picture ready. Save to apply it.")
        compose.click("Done")
        compose.waitForText("Profile saved.")
        val path = profile(me)["avatar_path"].text
        assertNotNull(path)
        // Stored as JPEG although a PNG was picked, so the picture is re-encoded.
        assertEquals("image/jpeg", Storage.get("avatars", path!!)?.type)
        // The saved picture is live: picking another one leaves it in storage.
        compose.click("Change picture")
        answerPicker(pictureFile())
        clickEnabled("Use")
        compose.waitForText("Picture ready. Save to apply it.")
        // Picking a new picture without saving leaves the saved one in storage.
        assertNotNull(Storage.get("avatars", path))
        // A sideways camera photo is turned upright: the banner's 16:9 crop spans its short side.
        compose.click("Add a banner")
        answerPicker(turnedPhotoFile())
        clickEnabled("Use")
        compose.waitForText("Banner ready. Save to apply it.")
        compose.click("Done")
        // Waits for banner_path to be set after Done.
        compose.waitUntil(10_000) { profile(me)["banner_path"].text != null }
        // The rotated photo is 100 by 200; a 16:9 crop across its whole short side keeps the width
        // at 100, about 56 tall.
        assertEquals(100, ImageIO.read(Storage.get("avatars", profile(me)["banner_path"].text!!)!!.bytes.inputStream()).width)
    }

    @Test
    fun anAnimatedGifBecomesThePictureUncropped() {
        val me = signIn()
        editProfile()
        compose.click("Change picture")
        answerPicker(gifFile())
        // A GIF gets a Use this GIF button instead of the cropper's Use.
        clickEnabled("Use this GIF")
        compose.waitForText("Picture ready. Save to apply it.")
        compose.click("Done")
        compose.waitForText("Profile saved.")
        val path = profile(me)["avatar_path"].text!!
        // Stored as image/gif, so the file is kept as a GIF.
        assertEquals("image/gif", Storage.get("avatars", path)?.type)
    }

    @Test
    fun aGifBannerIsRefused() {
        signIn()
        editProfile()
        compose.click("Add a banner")
        answerPicker(gifFile())
        clickEnabled("Use this GIF")
        // A GIF banner ends in this message instead of a saved banner.
        compose.waitForText("Banners are still pictures. GIFs work for your profile picture.")
    }

    @Test
    fun switchesToListenerAndDeclaresAi() {
        val me = signIn()
        editProfile()
        compose.click("Account")
        compose.waitForText("AI artist")
        // onNode needs exactly one match: the AI artist switch is the only toggle on this screen.
        compose.onNode(isToggleable()).performClick()
        compose.click("Done")
        compose.waitForText("Profile saved.")
        // Declaring AI is stored as artist_role ai.
        assertEquals("ai", profile(me)["artist_role"].text)
        compose.click("Listener")
        compose.click("Done")
        // Waits with the clock running, since the save may retry.
        waitFor { profile(me)["account_type"].text == "listener" }
    }

    @Test
    fun anArtistWithReleasesStaysAnArtist() {
        val me = signIn { artistWithASong(it) }
        editProfile()
        compose.click("Account")
        compose.click("Listener")
        // The user owns a song, so the switch is refused and account_type stays artist.
        compose.waitForText("Take your releases down first, then you can switch to a listener account.")
        assertEquals("artist", profile(me)["account_type"].text)
    }

    @Test
    fun showsAndCopiesTheProfileLink() {
        signIn()
        editProfile()
        compose.click("Tap to copy soundhall.example/fay")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label shows the link without its scheme, while the clipboard holds the full https
        // address.
        assertEquals("https://soundhall.example/fay", clipboard.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun pinsASongAsTheArtistPick() {
        lateinit var song: String
        val me = signIn { song = artistWithASong(it) }
        editProfile()
        compose.click("Artist Pick")
        compose.click("Lantern")
        // Tapping the song saves it as spotlight_song_id at once, with no Done.
        waitFor { profile(me)["spotlight_song_id"].text == song }
        compose.waitForText("Artist pick updated.")
    }

    @Test
    fun listeningPrivacyFromSettings() {
        // account_type is set to listener before load.
        val me = signIn { me -> Db.update("profiles", obj("account_type" to "listener")) { it["id"].text == me } }
        editProfile()
        compose.open(Destination.Settings)
        // Each switch flips its column: shows_listening ends false and shows_recent_plays ends
        // true, read as the text of the stored value.
        switchBeside("Listening totals")
        waitFor { profile(me)["shows_listening"].text == "false" }
        switchBeside("Recently played")
        waitFor { profile(me)["shows_recent_plays"].text == "true" }
    }

    @Test
    fun appliesForVerification() {
        val me = signIn()
        editProfile()
        compose.click("Account")
        compose.field("Why should we verify you?").performTextInput("I play every week")
        compose.click("Apply for verification")
        compose.waitForText("Your application is being reviewed.")
        // single() also checks that exactly one request was stored.
        val request = Db.rows("verification_requests").single()
        assertEquals(me, request["user_id"].text)
        assertEquals("pending", request["status"].text)
        assertEquals("I play every week", request["message"].text)
    }
}
