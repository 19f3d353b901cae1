package com.torrador.app.data.remote

import android.content.Context
import android.content.SharedPreferences
import com.torrador.app.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.storage.Storage
import kotlinx.serialization.json.Json

/**
 * The app's one Supabase client, for the backend that the build's SUPABASE_URL and
 * SUPABASE_ANON_KEY name. TorradorApp hands it the app's context, where the session is kept.
 */
object SupabaseModule {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("supabase_session", Context.MODE_PRIVATE)
    }

    /** False in a build with no server setting. */
    fun isConfigured(): Boolean =
        BuildConfig.SUPABASE_URL.isNotBlank() && BuildConfig.SUPABASE_ANON_KEY.isNotBlank()

    val client: SupabaseClient by lazy {
        createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY) {
            install(Auth) { sessionManager = PrefsSessionManager }
            install(Postgrest)
            install(Realtime)
            install(Storage)
        }
    }

    /** Keeps the signed-in session in the app's own storage, as JSON. */
    private object PrefsSessionManager : SessionManager {
        private const val KEY = "session"

        override suspend fun saveSession(session: UserSession) {
            prefs.edit().putString(KEY, Json.encodeToString(UserSession.serializer(), session)).apply()
        }

        override suspend fun loadSession(): UserSession? =
            prefs.getString(KEY, null)?.let { runCatching { Json.decodeFromString(UserSession.serializer(), it) }.getOrNull() }

        override suspend fun deleteSession() {
            prefs.edit().remove(KEY).apply()
        }
    }
}
