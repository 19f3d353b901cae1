package com.torrador.app.playback

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.song.Song
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * The host's part for media3 under Robolectric: creates [PlaybackService] and lets the app's
 * MediaController bind to it (Robolectric binds a service only when told which binder to hand
 * out). [BackendRule] binds before and releases after each test.
 */
private var bound: ServiceController<PlaybackService>? = null

fun bindPlaybackService(): ServiceController<PlaybackService> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // Each test has its own cache folder: the app's one cache is released and made again there.
    val cache = Class.forName("com.torrador.app.playback.AudioCache").getDeclaredField("cache").apply { isAccessible = true }
    (cache.get(null) as? androidx.media3.datasource.cache.SimpleCache)?.release()
    cache.set(null, null)
    val controller = Robolectric.buildService(PlaybackService::class.java).create()
    val binder = controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
    bound = controller
    return controller
}

/** Destroys the bound service: its media session id is taken until then. */
fun releasePlaybackService() {
    bound?.destroy()
    bound = null
}

/** A mono 8-bit PCM WAV of [seconds] of silence at 4 kHz: audio the player plays without a decoder. */
fun silentWav(seconds: Int): ByteArray {
    val data = 4000 * seconds
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
        put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(4000); putInt(4000)
        putShort(1); putShort(8)
        put("data".toByteArray()); putInt(data)
    }
    return ByteArrayOutputStream().apply { write(header.array()); write(ByteArray(data) { 0x80.toByte() }) }.toByteArray()
}

/** The signed-in user's artist profile, its id. */
fun ownArtist(name: String = "Ana"): String {
    val uid = runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }
    return Db.insert("artist_profiles", obj("user_id" to uid, "artist_name" to name), uid)!!["id"].text()
}

/** A song by [artistId] whose audio is a short WAV in the song-audio bucket, as the app reads it. */
fun songWithAudio(artistId: String, title: String, seconds: Int = 600, genre: String = "pop"): Song {
    val path = "audio/${title.lowercase().replace(' ', '-')}.wav"
    runBlocking { SupabaseModule.client.storage.from("song-audio").upload(path, silentWav(seconds)) { upsert = true } }
    val row = Db.insert(
        "songs",
        obj("artist_id" to artistId, "title" to title, "audio_path" to path, "duration_ms" to seconds * 1000, "genre" to genre),
        null,
    )!!
    return Json { ignoreUnknownKeys = true }.decodeFromJsonElement(Song.serializer(), row)
}

private fun kotlinx.serialization.json.JsonElement?.text(): String =
    (this as kotlinx.serialization.json.JsonPrimitive).content

/** Lets the simulated clock run [ms], so the player's threads and the app's ticks move on. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * The host's audio output at the pace of the simulated clock: Robolectric's AudioTrack reports all
 * audio written as played at once, so a song would end in a moment of real time. Here the playback
 * head moves only while the track plays, as the clock runs, so the player's position follows
 * [advance]. A test class takes it with `@Config(shadows = [PacedAudioTrack::class])`.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var lastMs = 0L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) playedMs += now - lastMs
        lastMs = now
        return minOf(super.getPlaybackHeadPosition().toLong(), playedMs * track.sampleRate / 1000).toInt()
    }

    @Implementation
    override fun play() {
        super.play()
        lastMs = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedMs = 0L
    }
}
