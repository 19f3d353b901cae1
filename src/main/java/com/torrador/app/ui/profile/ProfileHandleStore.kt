package com.torrador.app.ui.profile

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Caches the signed-in user's @handle. It is read via the `my_handle` RPC, with a direct read of
 * `profiles` as fallback; [missing] turns true once no handle could be found and none is cached.
 */
object ProfileHandleStore {
    data class Info(val handle: String, val nextChangeAt: String?)

    private val _info = MutableStateFlow<Info?>(null)
    val info: StateFlow<Info?> = _info

    private val _missing = MutableStateFlow(false)
    val missing: StateFlow<Boolean> = _missing

    // Tracks which auth user the cached info belongs to; a change resets the cached state so one account
    // never sees another's handle.
    private var userId: String? = null

    suspend fun load() {
        // With no signed-in user, load returns and leaves the cache and flag untouched.
        val id = SupabaseModule.client.auth.currentUserOrNull()?.id ?: return
        if (id != userId) {
            userId = id
            _info.value = null
            _missing.value = false
        }
        val rpcInfo = runCatching {
            val element = Json.parseToJsonElement(SupabaseModule.client.postgrest.rpc("my_handle").data)
            // A response that is not a JSON object throws here; runCatching turns that, like any
            // network error, into null.
            val obj = element as JsonObject
            val handle = obj["handle"] as? JsonPrimitive
            // An absent, null or non-string handle counts as no handle; next_change_at is kept
            // only when it is a string.
            if (handle == null || !handle.isString) null
            else Info(handle = handle.content, nextChangeAt = (obj["next_change_at"] as? JsonPrimitive)?.takeIf { it.isString }?.content)
        }.getOrNull()
        // Fall back to a direct read of `profiles` when the RPC gave no handle or failed.
        val fallback = if (rpcInfo != null) null else runCatching {
            // The fallback cannot tell when the handle may next change, so nextChangeAt is null.
            SupabaseModule.client.from("profiles")
                .select(columns = io.github.jan.supabase.postgrest.query.Columns.list("handle")) { filter { eq("id", id) } }
                .decodeList<HandleRow>().firstOrNull()?.handle?.let { Info(handle = it, nextChangeAt = null) }
        }.getOrNull()
        val fresh = rpcInfo ?: fallback
        // A found handle replaces the cache; otherwise the cache is kept, and only with nothing cached is
        // the handle flagged as missing.
        if (fresh != null) _info.value = fresh
        else if (_info.value == null) _missing.value = true
    }

    /** Call when the user has just claimed/changed their handle — new row takes effect immediately. */
    fun saved(handle: String) {
        // No change date is known here, so nextChangeAt stays null until the next load.
        _info.value = Info(handle = handle, nextChangeAt = null)
    }
}
