package com.torrador.app.song

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.ControlledComposition
import androidx.test.core.app.ApplicationProvider
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The signed-in user's id. */
fun myId(): String = runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }

/** An artist of another account, its id. */
fun otherArtist(name: String): String {
    val owner = Db.insert("profiles", obj("id" to java.util.UUID.randomUUID().toString(), "username" to name.lowercase()), null)!!
    return Db.insert("artist_profiles", obj("user_id" to owner["id"].text, "artist_name" to name), owner["id"].text)!!["id"].text!!
}

/** A song row by [artistId] (no audio), its id. */
fun song(artistId: String, title: String, vararg extra: Pair<String, Any?>): String =
    Db.insert("songs", obj("artist_id" to artistId, "title" to title, "audio_path" to "audio/none.wav", *extra), null)!!["id"].text!!

/** The next activity the app started (past the notification permission request), or fails. */
fun nextStarted(): Intent {
    val app = ApplicationProvider.getApplicationContext<Application>()
    while (true) {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity was started")
        if (intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") return intent
    }
}

/**
 * The share intent a chooser [chooser] carries: an image share whose stream is a PNG that the
 * app's FileProvider hands out from cache/share/.
 */
fun assertImageShare(chooser: Intent): Intent {
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    assertEquals("image/png: " + send.getStringExtra(Intent.EXTRA_TEXT), send.type + ": " + send.getStringExtra(Intent.EXTRA_TEXT))
    @Suppress("DEPRECATION")
    val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    assertEquals("com.torrador.app.fileprovider", uri.authority)
    // The provider serves cache/share/ under the path "share".
    val app = ApplicationProvider.getApplicationContext<Application>()
    assertEquals("share", uri.pathSegments.first())
    val bytes = java.io.File(app.cacheDir, "share/" + uri.lastPathSegment).readBytes()
    // The PNG signature.
    assertTrue(bytes.size > 8 && bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte() && bytes[3] == 'G'.code.toByte())
    return send
}

/** Waits until [condition] holds, letting the simulated clock run so the app's coroutines and the player move on. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.waitWithClock(timeoutMs: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) { com.torrador.app.playback.advance(20); condition() }

/**
 * Waits for the story maker's picture: the cover and the lyrics are fetched, the palette taken, then the
 * full-size story is drawn off the main thread, which takes long on a loaded machine. Under the test rule
 * the recomposer's loop can run on the worker that drew the picture while the main thread composes the
 * story dialog for the first time: the picture's change is then taken before the recomposer knows the
 * dialog's composition, which keeps the empty preview it read (on a phone the loop runs on the main
 * thread). So each poll has the dialogs compose again.
 */
fun androidx.compose.ui.test.junit4.ComposeTestRule.waitForStoryPreview() =
    waitWithClock(60_000) {
        ShadowDialog.getShownDialogs().forEach { recomposeAll(it.window!!.decorView) }
        onAllNodes(androidx.compose.ui.test.hasContentDescription("Story preview")).fetchSemanticsNodes().isNotEmpty()
    }

/** Has every composition under [view] compose again. */
private fun recomposeAll(view: View) {
    val composition = view.getTag(androidx.compose.ui.R.id.wrapped_composition_tag)
    if (composition != null) {
        val original = composition.javaClass.getDeclaredField("original").apply { isAccessible = true }
        (original.get(composition) as ControlledComposition).invalidateAll()
    }
    if (view is ViewGroup) (0 until view.childCount).forEach { recomposeAll(view.getChildAt(it)) }
}

/**
 * FileProvider keeps the roots of its first use for the whole JVM, while each Robolectric test has
 * its own cache folder: forgotten before each test, so cache/share/ is this test's one.
 */
fun resetFileProvider() {
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    synchronized(cache.get(null)!!) { (cache.get(null) as HashMap<*, *>).clear() }
}
