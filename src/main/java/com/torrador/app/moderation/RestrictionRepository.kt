package com.torrador.app.moderation

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc
import java.util.concurrent.CancellationException

/**
 * The signed-in user's restriction state, read from the `my_restriction` RPC.
 */
class RestrictionRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {
    suspend fun mine(): Restriction = try {
        client.postgrest.rpc("my_restriction")
            .decodeList<Restriction>()
            .firstOrNull()
            ?: Restriction()
    } catch (ce: CancellationException) {
        throw ce
    } catch (_: Exception) {
        // If the check itself fails we fail OPEN rather than block a listener on an error.
        Restriction()
    }
}
