package com.torrador.app.album

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import java.util.concurrent.CancellationException

/**
 * Reads and writes rows of the [`album_saves`][TABLE] table, plus per-album save counts
 * fetched through the `album_save_counts` RPC.
 */
class SavedAlbumRepository(private val client: SupabaseClient = SupabaseModule.client) {

  /** Album ids the given user has saved, newest first. */
  suspend fun savedAlbumIds(userId: String): Result<List<String>> = runCatchingSave {
    // user_id is selected only because SaveRow needs both fields to decode; callers get just the
    // album ids.
    client.from(TABLE)
      .select(columns = Columns.list("user_id", "album_id")) {
        filter { eq("user_id", userId) }
        order("saved_at", Order.DESCENDING)
      }
      .decodeList<SaveRow>()
      .map { it.albumId }
  }

  suspend fun save(userId: String, albumId: String): Result<Unit> = runCatchingSave {
    client.from(TABLE).insert(
      listOf(SaveRow(userId = userId, albumId = albumId)),
    )
    // Returns Unit explicitly so the insert call's own result never leaks into Result<Unit>.
    Unit
  }

  suspend fun unsave(userId: String, albumId: String): Result<Unit> = runCatchingSave {
    client.from(TABLE).delete {
      // Both filters are required; with only user_id this would delete every save of that user.
      filter {
        eq("user_id", userId)
        eq("album_id", albumId)
      }
    }
    Unit
  }

  /** Save counts for a list of albums, fetched in a single RPC call. */
  suspend fun saveCounts(albumIds: List<String>): Result<Map<String, Long>> = runCatchingSave {
    // Nothing to count for an empty list, so skip the round trip.
    if (albumIds.isEmpty()) {
      emptyMap()
    } else {
      val body = buildJsonObject {
        put("p_album_ids", buildJsonArray { albumIds.forEach { id -> add(id) } })
      }
      // If the RPC returns an album id twice, associate keeps the last row.
      client.postgrest.rpc(function = "album_save_counts", parameters = body)
        .decodeList<SaveCountRow>()
        .associate { it.albumId to it.saves }
    }
  }

  /** `runCatching` would swallow `CancellationException` inside a suspend function, so it is rethrown here. */
  private inline fun <T> runCatchingSave(block: () -> T): Result<T> =
    try {
      Result.success(block())
    } catch (cancellation: CancellationException) {
      // The imported java.util.concurrent type is what kotlinx.coroutines cancellation throws on
      // the JVM, so this branch matches it.
      throw cancellation
    } catch (error: Exception) {
      Result.failure(error)
    }

  @Serializable
  private data class SaveRow(
    @SerialName("user_id") val userId: String,
    @SerialName("album_id") val albumId: String,
  )

  @Serializable
  private data class SaveCountRow(
    @SerialName("album_id") val albumId: String,
    @SerialName("saves") val saves: Long,
  )

  private companion object {
    const val TABLE = "album_saves"
  }
}
