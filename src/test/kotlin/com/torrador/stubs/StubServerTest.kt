// Tests of the replacement backend (stubs/) through the app's own supabase-kt client (SupabaseModule), under
// Robolectric like the app's tests so that one server serves them all: auth with e-mail codes and its error
// paths, tables with embeds and filters, a realtime insert, storage uploads and downloads.
package com.torrador.stubs

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.freshBackend
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import kotlin.time.Duration.Companion.hours

/**
 * Each test signs up its own address and talks to the stub server only through
 * SupabaseModule.client, so every assertion checks what the client library decodes from the
 * server's replies.
 */
@RunWith(RobolectricTestRunner::class)
class StubServerTest {
    /**
     * A getter, so each use reads SupabaseModule.client at the time of the call rather than a
     * reference kept when the test instance was made.
     */
    private val client get() = SupabaseModule.client

    @Before
    fun clean() = freshBackend()

    private suspend fun signUp(email: String) = client.auth.signUpWith(Email) {
        this.email = email
        password = "secret123"
        data = buildJsonObject { put("username", email.substringBefore('@')) }
    }

    /** Signs up and verifies [email]; returns the user id. */
    private suspend fun member(email: String): String {
        // The code only exists after this sign-up, and the stub server keeps it per address.
        signUp(email)
        // Verifying with the SIGNUP type starts a session, so currentUserOrNull below holds the
        // new user.
        client.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email, StubServer.emailCode(email)!!)
        return client.auth.currentUserOrNull()!!.id
    }

    /**
     * If the block succeeds, exceptionOrNull is null and the cast throws. A different exception
     * type also makes the cast throw. Either way, a missing auth error fails the test.
     */
    private suspend fun authError(block: suspend () -> Unit) =
        (runCatching { block() }.exceptionOrNull() as AuthRestException).errorCode

    /**
     * Throws if the key is absent. content gives the primitive's text without JSON quotes.
     */
    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun signUpVerifyAndErrorPaths() = runBlocking {
        // An unconfirmed sign-up returns a user with identities but opens no session.
        val user = signUp("bo@example.com")!!
        assertTrue(user.identities!!.isNotEmpty())
        assertNull(client.auth.currentSessionOrNull())
        // Kept as a lambda so the same sign-in is tried twice: it fails here as unconfirmed and
        // succeeds after sign-out.
        val signIn = suspend { client.auth.signInWith(Email) { email = "bo@example.com"; password = "secret123" } }
        assertEquals(AuthErrorCode.EmailNotConfirmed, authError(signIn))
        val code = StubServer.emailCode("bo@example.com")!!
        // Always differs from the real code: "000000" unless that is the code, then "111111".
        val wrong = if (code == "000000") "111111" else "000000"
        assertEquals(AuthErrorCode.OtpExpired, authError { client.auth.verifyEmailOtp(OtpType.Email.SIGNUP, "bo@example.com", wrong) })
        client.auth.verifyEmailOtp(OtpType.Email.SIGNUP, "bo@example.com", code)
        assertEquals(user.id, client.auth.currentSessionOrNull()!!.user!!.id)
        // Signing up an already confirmed address returns a user with no identities instead of an
        // error.
        assertTrue(signUp("bo@example.com")!!.identities!!.isEmpty()) // already registered
        client.auth.signOut()
        assertEquals(AuthErrorCode.InvalidCredentials,
            authError { client.auth.signInWith(Email) { email = "bo@example.com"; password = "wrong-pass" } })
        signIn()
        assertEquals(user.id, client.auth.currentUserOrNull()!!.id)
    }

    @Test
    fun insertThenSelectWithEmbedAndFilter() = runBlocking {
        val uid = member("cy@example.com")
        // With select() the insert returns the stored row, including the id the server generated.
        val artist = client.from("artist_profiles").insert(buildJsonObject { put("user_id", uid); put("artist_name", "Cy") }) {
            select()
        }.decodeSingle<JsonObject>()
        for ((title, plays) in listOf("Low" to 1, "High" to 9, "None" to 0)) {
            client.from("songs").insert(buildJsonObject { put("artist_id", artist.str("id")); put("title", title); put("play_count", plays) })
        }
        // Songs are embedded with their artist through the named foreign key under the alias
        // "artist". The play_count > 0 filter drops "None", and descending order puts High (9)
        // before Low (1).
        val songs = client.from("songs").select(Columns.raw("title, artist:artist_profiles!songs_artist_id_fkey(artist_name)")) {
            filter { gt("play_count", 0) }
            order("play_count", Order.DESCENDING)
        }.decodeList<JsonObject>()
        assertEquals(listOf("High", "Low"), songs.map { it.str("title") })
        assertEquals("Cy", songs[0]["artist"]!!.jsonObject.str("artist_name"))
    }

    @Test
    fun realtimeInsertReachesSubscriber() = runBlocking {
        member("ed@example.com")
        val artistId = client.from("artist_profiles").insert(buildJsonObject { put("artist_name", "Ed") }) { select() }
            .decodeSingle<JsonObject>().str("id")
        val channel = client.channel("rt-songs-1")
        val inserts = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = "songs"
            filter("artist_id", FilterOperator.EQ, artistId)
        }
        // Started UNDISPATCHED so the collector is listening before subscribe and the insert. An
        // event sent earlier would have no receiver.
        val firstInsert = async(start = CoroutineStart.UNDISPATCHED) { inserts.first() }
        channel.subscribe(blockUntilSubscribed = true)
        client.from("songs").insert(buildJsonObject { put("artist_id", artistId); put("title", "Wave") })
        // The timeout turns a lost event into a failure instead of a hang.
        withTimeout(10_000) { assertEquals("Wave", firstInsert.await().record.str("title")) }
        channel.unsubscribe()
    }

    @Test
    fun uploadThenPublicAndSignedDownload() = runBlocking {
        val uid = member("fay@example.com")
        val image = byteArrayOf(1, 2, 3, 4)
        // The avatars bucket hands files out at their public URL.
        client.storage.from("avatars").upload("$uid/a.jpg", image)
        assertArrayEquals(image, get(client.storage.from("avatars").publicUrl("$uid/a.jpg")))
        val audio = ByteArray(1000) { it.toByte() }
        client.storage.from("song-audio").upload("$uid/s.mp3", audio)
        // song-audio files come back through a signed URL, while their public URL is answered with
        // 400.
        assertArrayEquals(audio, get(client.storage.from("song-audio").createSignedUrl("$uid/s.mp3", 1.hours)))
        assertEquals(400, (URL(client.storage.from("song-audio").publicUrl("$uid/s.mp3")).openConnection() as HttpURLConnection).responseCode)
    }

    /**
     * Reads the whole body. HttpURLConnection.inputStream throws on an error status, which is why
     * the 400 above is checked through responseCode.
     */
    private fun get(url: String) = (URL(url).openConnection() as HttpURLConnection).inputStream.use { it.readBytes() }
}
