package com.torrador.app.social

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.song.Timestamps

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

import java.util.concurrent.CancellationException

// Seguidores y seguidos como listas ENRIQUECIDAS (para la pantalla dedicada), no
// solo ids: los avatares y nombres se traen de `artist_profiles` y, para "seguidos",
// el lanzamiento más reciente de cada artista de `songs`.
//
// Se devuelve un `Result` (éxito con la lista o fallo con el error) en vez de
// fabricar una lista vacía cuando falla la red.
class FollowListRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** Perfiles que siguen al artista `artistId`. */
    suspend fun followers(artistId: String): Result<List<FollowPerson>> = runCatchingList {
        // Only the newest PAGE_SIZE follows are read, so followers beyond 200 never appear in the
        // list.
        val rows = client.from(FOLLOWS)
            .select(Columns.list("follower_user_id", "created_at")) {
                filter { eq("artist_id", artistId) }
                order("created_at", Order.DESCENDING)
                limit(PAGE_SIZE)
            }
            .decodeList<FollowerRow>()
        // If a follower appears twice, associateBy keeps the later row's created_at.
        val createdAtByUser = rows.associateBy({ it.followerUserId }, { it.createdAt })
        // Followers with no artist_profiles row are dropped, so the list can be shorter than the
        // follow rows.
        peopleByUserIds(rows.map { it.followerUserId })
            .map { it.copy(followedAt = createdAtByUser[it.userId]) }
            .sortedByDescending { it.followedAt.orEmpty() }
    }

    /** A quiénes sigue el usuario `userId`, con su lanzamiento más reciente. */
    suspend fun following(userId: String): Result<List<FollowPerson>> = runCatchingList {
        val rows = client.from(FOLLOWS)
            .select(Columns.list("artist_id", "created_at")) {
                filter { eq("follower_user_id", userId) }
                order("created_at", Order.DESCENDING)
                limit(PAGE_SIZE)
            }
            .decodeList<FollowingRow>()
        val createdAtByArtist = rows.associateBy({ it.artistId }, { it.createdAt })
        val artistIds = rows.map { it.artistId }
        val releases = latestReleases(artistIds)
        // A failed profile lookup fails the whole Result, but a failed release lookup only leaves
        // latestRelease null.
        peopleByArtistIds(artistIds)
            .map { it.copy(followedAt = createdAtByArtist[it.artistId], latestReleaseAt = releases[it.artistId]) }
            .sortedByDescending { it.followedAt.orEmpty() }
    }

    // Último lanzamiento publicado por cada artista (el de mayor release_at, o created_at
    // si falta, que no sea posterior a ahora). Si la consulta falla, mapa vacío.
    private suspend fun latestReleases(artistIds: List<String>): Map<String, String> {
        if (artistIds.isEmpty()) return emptyMap()
        val rows = runCatching {
            client.from("songs")
                .select(Columns.list("artist_id", "created_at", "release_at")) {
                    filter { isIn("artist_id", artistIds) }
                    order("created_at", Order.DESCENDING)
                    // The 400-row cap is shared by all artists and ordered by created_at, so an
                    // artist whose songs are all older than the newest 400 gets no release.
                    limit(PAGE_SIZE * 2)
                }
                .decodeList<ReleaseRow>()
        }.getOrElse { e ->
            if (e is CancellationException) throw e
            return emptyMap()
        }
        val now = System.currentTimeMillis()
        val latest = LinkedHashMap<String, Pair<Long, String>>()
        for (row in rows) {
            // release_at wins over created_at. Rows with neither date, or with an unparseable one,
            // are skipped.
            val at = row.releaseAt ?: row.createdAt ?: continue
            val millis = Timestamps.millisOrNull(at) ?: continue
            // Scheduled songs with a future date are not counted as released.
            if (millis > now) continue
            val current = latest[row.artistId]
            // On equal times the first row seen is kept, which is the one with the newer
            // created_at.
            if (current != null && millis <= current.first) continue
            latest[row.artistId] = millis to at
        }
        return latest.mapValues { it.value.second }
    }

    private suspend fun peopleByUserIds(userIds: List<String>): List<FollowPerson> {
        if (userIds.isEmpty()) return emptyList()
        return client.from(ARTIST_PROFILES)
            .select(ARTIST_COLUMNS) {
                filter { isIn("user_id", userIds) }
            }
            .decodeList<ArtistRow>()
            .map { it.toPerson() }
    }

    private suspend fun peopleByArtistIds(artistIds: List<String>): List<FollowPerson> {
        if (artistIds.isEmpty()) return emptyList()
        return client.from(ARTIST_PROFILES)
            .select(ARTIST_COLUMNS) {
                filter { isIn("id", artistIds) }
            }
            .decodeList<ArtistRow>()
            .map { it.toPerson() }
    }

    private fun ArtistRow.toPerson() = FollowPerson(
        artistId = id,
        userId = userId,
        name = artistName,
        avatarPath = avatarPath,
        followerCount = followerCount,
    )

    // Traslada errores a `Result` sin tragarse la cancelación de coroutine.
    private inline fun <T> runCatchingList(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        const val FOLLOWS = "follows"
        const val ARTIST_PROFILES = "artist_profiles"
        // Tope de filas por consulta de la lista.
        const val PAGE_SIZE = 200L
        val ARTIST_COLUMNS = Columns.list("id", "user_id", "artist_name", "avatar_path", "follower_count")
    }
}
