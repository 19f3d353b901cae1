/*
 * Fetches an artist's insight figures for a day window by calling the `artist_insights` remote
 * procedure and decoding its reply into `ArtistInsights`, handing back any failure as a `Result`.
 */
package com.torrador.app.upload

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class InsightsRepository(
    private val client: SupabaseClient = SupabaseModule.client
) {
    suspend fun forArtist(artistId: String, days: Int): Result<ArtistInsights> = try {
        val insights = client.postgrest
            .rpc("artist_insights", buildJsonObject {
                put("p_artist_id", artistId)
                put("p_days", days)
            })
            .decodeAs<ArtistInsights>()
        Result.success(insights)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
