// Tests of the replacement backend (stubs/) through supabase-kt, configured like the app's client: auth with
// e-mail codes, tables with embeds / filters / order / count / unique errors, realtime changes and broadcast, storage.
package com.torrador.stubs

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Count
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.broadcast
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.storage.Storage
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL
import kotlin.time.Duration.Companion.hours

class StubServerTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = StubServer.start()
    }

    @Before
    fun clean() = StubServer.reset()

    private fun client() = createSupabaseClient(StubServer.url, StubServer.ANON_KEY) {
        install(Auth) { sessionManager = MemorySessionManager(); enableLifecycleCallbacks = false }
        install(Postgrest)
        install(Realtime)
        install(Storage)
    }

    private suspend fun SupabaseClient.signUp(email: String, username: String) = auth.signUpWith(Email) {
        this.email = email
        password = "secret123"
        data = buildJsonObject { put("username", username) }
    }

    /** Signs up and verifies [email]; returns the user id. */
    private suspend fun SupabaseClient.member(email: String, username: String): String {
        signUp(email, username)
        auth.verifyEmailOtp(OtpType.Email.SIGNUP, email, StubServer.emailCode(email)!!)
        return auth.currentUserOrNull()!!.id
    }

    private suspend fun SupabaseClient.signIn(email: String, pass: String = "secret123") =
        auth.signInWith(Email) { this.email = email; password = pass }

    private inline fun authError(block: () -> Unit): AuthRestException {
        try { block() } catch (e: AuthRestException) { return e }
        fail("expected an auth error"); throw AssertionError()
    }

    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun signUpVerifyRecoverAndDelete() = runBlocking {
        val c = client()
        val user = c.signUp("ana@example.com", "ana")!!
        assertTrue(user.identities!!.isNotEmpty())
        assertNull(c.auth.currentSessionOrNull())
        c.auth.verifyEmailOtp(OtpType.Email.SIGNUP, "ana@example.com", StubServer.emailCode("ana@example.com")!!)
        assertEquals(user.id, c.auth.currentUserOrNull()!!.id)
        val profile = c.from("profiles").select { filter { eq("id", user.id) }; single() }.decodeAs<JsonObject>()
        assertEquals("ana", profile.str("username"))
        assertTrue(c.signUp("ana@example.com", "ana2")!!.identities!!.isEmpty()) // already registered

        c.auth.resetPasswordForEmail("ana@example.com")
        c.auth.verifyEmailOtp(OtpType.Email.RECOVERY, "ana@example.com", StubServer.emailCode("ana@example.com")!!)
        c.auth.updateUser { password = "newpass1" }
        c.auth.signOut()
        c.signIn("ana@example.com", "newpass1")
        assertEquals(user.id, c.auth.currentUserOrNull()!!.id)

        c.auth.signInWith(IDToken) { idToken = "test-google:gil@example.com"; provider = Google }
        assertEquals("gil@example.com", c.auth.currentUserOrNull()!!.email)
        assertEquals(1, c.from("profiles").select { filter { eq("username", "gil") } }.decodeList<JsonObject>().size)

        c.signIn("ana@example.com", "newpass1")
        c.postgrest.rpc("delete_my_account")
        assertEquals(0, c.from("profiles").select { filter { eq("id", user.id) } }.decodeList<JsonObject>().size)
        assertEquals(AuthErrorCode.InvalidCredentials, authError { c.signIn("ana@example.com", "newpass1") }.errorCode)
        c.close()
    }

    @Test
    fun authErrorPaths() = runBlocking {
        val c = client()
        c.signUp("bo@example.com", "bo")
        assertEquals(AuthErrorCode.EmailNotConfirmed, authError { c.signIn("bo@example.com") }.errorCode)
        val code = StubServer.emailCode("bo@example.com")!!
        val wrong = if (code == "000000") "111111" else "000000"
        assertEquals(AuthErrorCode.OtpExpired, authError { c.auth.verifyEmailOtp(OtpType.Email.SIGNUP, "bo@example.com", wrong) }.errorCode)
        c.auth.verifyEmailOtp(OtpType.Email.SIGNUP, "bo@example.com", code)
        c.auth.signOut()
        assertEquals(AuthErrorCode.InvalidCredentials, authError { c.signIn("bo@example.com", "wrong-pass") }.errorCode)
        c.close()
    }

    @Test
    fun tablesEmbedFilterOrderCountAndUnique() = runBlocking {
        val c = client()
        val uid = c.member("cy@example.com", "cy")
        val artist = c.from("artist_profiles").insert(buildJsonObject { put("user_id", uid); put("artist_name", "Cy") }) {
            select()
        }.decodeSingle<JsonObject>()
        for ((title, plays) in listOf("Low" to 1, "High" to 9, "None" to 0)) {
            c.from("songs").insert(buildJsonObject { put("artist_id", artist.str("id")); put("title", title); put("play_count", plays) })
        }
        val result = c.from("songs").select(Columns.raw("id, title, play_count, artist:artist_profiles!songs_artist_id_fkey(id, artist_name)")) {
            filter { gt("play_count", 0) }
            order("play_count", Order.DESCENDING)
            count(Count.EXACT)
        }
        val songs = result.decodeList<JsonObject>()
        assertEquals(listOf("High", "Low"), songs.map { it.str("title") })
        assertEquals("Cy", songs[0]["artist"]!!.jsonObject.str("artist_name"))
        assertEquals(2L, result.countOrNull())
        val withSongs = c.from("artist_profiles").select(Columns.raw("artist_name, songs(title)")) {
            filter { eq("user_id", uid); or { ilike("artist_name", "%cy%"); eq("follower_count", 5) } }
        }.decodeSingle<JsonObject>()
        assertEquals(3, (withSongs["songs"] as JsonArray).size)

        val other = client()
        val uid2 = other.member("di@example.com", "di")
        try {
            other.from("profiles").update({ set("username", "cy") }) { filter { eq("id", uid2) } }
            fail("expected a unique violation")
        } catch (e: PostgrestRestException) {
            assertEquals("23505", e.code)
            assertTrue(e.message!!.contains("duplicate key"))
        }
        c.close(); other.close()
    }

    @Test
    fun realtimeInsertReachesSubscriber() = runBlocking {
        val writer = client()
        val uid = writer.member("ed@example.com", "ed")
        val artistId = writer.from("artist_profiles").insert(buildJsonObject { put("artist_name", "Ed") }) { select() }
            .decodeSingle<JsonObject>().str("id")
        val reader = client()
        reader.signIn("ed@example.com")
        val channel = reader.channel("rt-songs-1")
        val inserts = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = "songs"
            filter("artist_id", FilterOperator.EQ, artistId)
        }
        val typing = reader.channel("typing-c1").let { ch -> ch to ch.broadcastFlow<JsonObject>("typing") }
        val firstInsert = async(start = CoroutineStart.UNDISPATCHED) { inserts.first() }
        val firstTyping = async(start = CoroutineStart.UNDISPATCHED) { typing.second.first() }
        channel.subscribe(blockUntilSubscribed = true)
        typing.first.subscribe(blockUntilSubscribed = true)
        val sender = writer.channel("typing-c1")
        sender.subscribe(blockUntilSubscribed = true)

        writer.from("songs").insert(buildJsonObject { put("artist_id", artistId); put("title", "Wave") })
        sender.broadcast("typing", buildJsonObject { put("userId", uid); put("isTyping", true) })
        withTimeout(10_000) {
            assertEquals("Wave", firstInsert.await().record.str("title"))
            assertEquals(uid, firstTyping.await().str("userId"))
        }
        reader.close(); writer.close()
    }

    @Test
    fun storageUploadPublicAndSignedDownload() = runBlocking {
        val c = client()
        val uid = c.member("fay@example.com", "fay")
        val image = byteArrayOf(1, 2, 3, 4)
        c.storage.from("avatars").upload("$uid/a.jpg", image) { upsert = false }
        assertArrayEquals(image, get(c.storage.from("avatars").publicUrl("$uid/a.jpg")))
        val audio = ByteArray(1000) { it.toByte() }
        c.storage.from("song-audio").upload("$uid/s.mp3", audio)
        assertArrayEquals(audio, get(c.storage.from("song-audio").createSignedUrl("$uid/s.mp3", 1.hours)))
        assertEquals(400, status(c.storage.from("song-audio").publicUrl("$uid/s.mp3")))
        try {
            c.storage.from("avatars").upload("$uid/a.jpg", image)
            fail("expected a duplicate error")
        } catch (e: Exception) {
            assertTrue(e.message!!.contains("already exists"))
        }
        c.storage.from("avatars").delete("$uid/a.jpg")
        assertEquals(400, status(c.storage.from("avatars").publicUrl("$uid/a.jpg")))
        c.close()
    }

    private fun get(url: String) = (URL(url).openConnection() as HttpURLConnection).inputStream.use { it.readBytes() }
    private fun status(url: String) = (URL(url).openConnection() as HttpURLConnection).responseCode
}
