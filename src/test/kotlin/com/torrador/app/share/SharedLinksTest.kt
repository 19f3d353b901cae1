/*
 * Checks that SharedLinks builds links that parse back to the same target, and how parse handles
 * links with several keys, blank keys or other paths.
 */
package com.torrador.app.share

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedLinksTest {

    @Test
    fun buildsLinksThatParseBackToTheirTarget() {
        // An id with a space and an ampersand must survive encoding in the link and come back
        // unchanged.
        val link = SharedLinks.forSong("a b&c")!!
        assertEquals(SharedLinks.Target.Song("a b&c"), SharedLinks.parse(Uri.parse(link)))
        assertEquals(SharedLinks.Target.Album("9"), SharedLinks.parse(Uri.parse("https://x.example/open.html?al=9")))
        // The song key wins over the others; blank keys and other paths are no link.
        assertEquals(SharedLinks.Target.Song("1"), SharedLinks.parse(Uri.parse("https://x.example/open?p=2&s=1")))
        // Here s is blank, so parse falls back to the playlist key.
        assertEquals(SharedLinks.Target.Playlist("2"), SharedLinks.parse(Uri.parse("https://x.example/open?s=&p=2")))
        assertNull(SharedLinks.parse(Uri.parse("https://x.example/other?s=1")))
        // A blank id gives no link at all.
        assertNull(SharedLinks.forArtist(" "))
    }
}
