/*
 * Reports activity to the Supabase backend through the touch_activity remote procedure, passing
 * the platform as app.
 */
package com.torrador.app

import com.torrador.app.data.remote.SupabaseModule

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

@Suppress("FunctionName")
suspend fun TouchActivityLoop(id: String, userId: String) {
    // Touches activity once, then repeats every five minutes while the ids match.
    while (true) {
        // runCatching swallows any failure of the call, so a failed touch never ends the loop.
        runCatching {
            SupabaseModule.client.postgrest.rpc(
                "touch_activity",
                buildJsonObject { put("p_platform", JsonPrimitive("app")) },
            )
        }
        // Both ids are fixed parameters, so this gives one call and a return, or an endless loop.
        if (id != userId) return
        // 5 × 60,000 ms is 300,000 ms; delay is cancellable, so cancelling the coroutine stops the
        // loop.
        delay(5 * 60_000L)
    }
}
