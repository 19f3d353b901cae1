/*
 * Registers this device's FCM token with the backend, along with a JSON map of the user's
 * notification switches, and deletes that token from push_devices. sync runs fire-and-forget on a
 * shared IO scope, while unregister suspends in the caller. Both look up the token through
 * currentToken and log failures instead of throwing.
 */
package com.torrador.app.push

import android.content.Context
import android.util.Log
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.notifications.NotificationPreferences
import com.torrador.app.notifications.NotificationSetting
import com.google.firebase.messaging.FirebaseMessaging
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.resume

/**
 * Registra e atualiza o token FCM deste aparelho no backend (RPC
 * register_push_device), junto com as preferências de notificação.
 */
object PushRegistrar {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later sync calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun sync(context: Context, userId: String, token: String? = null) {
        val appContext = context.applicationContext
        scope.launch {
            runCatching {
                // A passed token skips the Firebase lookup. If none is passed and the lookup
                // yields null, the launch ends without calling the backend.
                val fcmToken = token ?: currentToken() ?: return@launch
                val prefs = NotificationPreferences(appContext, userId)
                val settings = buildJsonObject {
                    put("all", prefs.allEnabled)
                    // One boolean per NotificationSetting entry, keyed by its key, sits next to
                    // "all". With two entries, the object has three fields.
                    NotificationSetting.entries.forEach { put(it.key, prefs.isEnabled(it)) }
                }
                SupabaseModule.client.postgrest.rpc(
                    "register_push_device",
                    buildJsonObject {
                        put("p_token", fcmToken)
                        put("p_settings", settings)
                    },
                )
            }.onFailure { Log.w("Torrador", "push register failed", it) }
        }
    }

    /** Remove o token deste aparelho do backend. */
    suspend fun unregister() {
        runCatching {
            // With no token there is nothing to delete, so the function returns silently.
            val token = currentToken() ?: return
            SupabaseModule.client.from("push_devices").delete { filter { eq("token", token) } }
        }.onFailure { Log.w("Torrador", "push unregister failed", it) }
    }

    /**
     * Bridges the Firebase Task callbacks to a suspension. Any failure, including getInstance
     * throwing, resumes with null.
     */
    private suspend fun currentToken(): String? = suspendCancellableCoroutine { cont ->
        runCatching {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { cont.resume(it) }
                .addOnFailureListener { cont.resume(null) }
        }.onFailure { cont.resume(null) }
    }
}
