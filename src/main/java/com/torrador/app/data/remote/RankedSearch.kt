package com.torrador.app.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Ids matching [query], best match first, from one of the ranked search functions
 * (`search_song_ids`, `search_artist_ids`, `search_album_ids`). Null when the function can't be
 * used (missing or failing), so the caller falls back to a plain name match; an empty list
 * means the search ran and found nothing.
 */
suspend fun SupabaseClient.rankedSearchIds(function: String, query: String, limit: Long): List<String>? =
    try {
        postgrest.rpc(
            function = function,
            parameters = buildJsonObject {
                put("p_query", query)
                put("p_limit", limit)
            },
        ).decodeList<String>()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

/**
 * These rows in the order of [rankedIds], which an `id in (...)` fetch does not keep. Rows whose
 * id is not in the list are dropped.
 */
fun <T> List<T>.inRankOrder(rankedIds: List<String>, id: (T) -> String): List<T> {
    val byId = associateBy(id)
    return rankedIds.mapNotNull { byId[it] }
}
