package com.torrador.app.song

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

/**
 * Reads the song feeds from the `songs` table.
 */
class FeedRepository(
    private val client: SupabaseClient = SupabaseModule.client
) {
    /**
     * Newest songs first. When the select fails on a schema the database lacks,
     * [noteMissingSchema] records it and the query is run once more.
     */
    suspend fun latestSongs(limit: Long = PAGE_SIZE): Result<List<SongWithArtist>> {
        suspend fun query(): List<SongWithArtist> =
            client.from(SONGS).select(columns = SONG_WITH_ARTIST) {
                order("created_at", Order.DESCENDING)
                limit(limit)
            }.decodeList<SongWithArtist>().released()
        return try {
            Result.success(query())
        } catch (e: Exception) {
            // Rethrow cancellation so a cancelled coroutine stops instead of ending up as a
            // Result.failure.
            if (e is CancellationException) throw e
            // Only a failure that noteMissingSchema accepts gets a retry; any other error is
            // returned at once.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                Result.success(query())
            } catch (retryError: Exception) {
                // The retry happens once: a second failure is returned as is, even if it is
                // another schema error.
                if (retryError is CancellationException) throw retryError
                Result.failure(retryError)
            }
        }
    }

    companion object {
        /**
         * The leading comma lets this embed be appended straight after the last column of a raw
         * select.
         */
        private const val ACCOUNT_EMBED = ",profiles!artist_profiles_user_id_fkey(account_type,is_verified)"
        const val ARTIST_PROFILES = "artist_profiles"
        const val FEATURES = "song_features"
        private const val GUEST_ARTIST =
            "artist_profiles!song_features_artist_id_fkey(id, user_id, artist_name, avatar_path, follower_count)"
        private const val GUESTS = "song_features(artist_id, position, status, $GUEST_ARTIST)"
        /**
         * This is the same as GUESTS but without the status column.
         */
        private const val GUESTS_NO_STATUS = "song_features(artist_id, position, $GUEST_ARTIST)"
        private const val OWNER = "artist_profiles!songs_artist_id_fkey(id, artist_name, avatar_path)"
        const val PAGE_SIZE = 50L
        const val SONGS = "songs"

        private val ARTIST_WITH_ABOUT = Columns.list(
            "id", "user_id", "artist_name", "avatar_path", "banner_path",
            "biography", "follower_count", "about_photo_path", "about_text", "location", "show_collaborators",
            "show_social_links", "show_location"
        )
        private val ARTIST_WITHOUT_ABOUT = Columns.list(
            "id", "user_id", "artist_name", "avatar_path",
            "banner_path", "biography", "follower_count"
        )
        private val ARTIST_SEARCH_WITH_ABOUT = Columns.raw(
            "id,user_id,artist_name,avatar_path,banner_path,biography,follower_count,about_photo_path,about_text,location,show_collaborators,show_social_links,show_location$ACCOUNT_EMBED"
        )
        private val ARTIST_SEARCH_WITHOUT_ABOUT = Columns.raw(
            "id,user_id,artist_name,avatar_path,banner_path,biography,follower_count$ACCOUNT_EMBED"
        )

        // Song selects, from the full guest embed down to the owner-only form.
        private val SONG_WITH_FEATURES = Columns.raw("*, $OWNER, $GUESTS")
        /**
         * The select steps down from guests with status, to guests without status, to the owner
         * only.
         */
        private val SONG_FEATURES_NO_STATUS = Columns.raw("*, $OWNER, $GUESTS_NO_STATUS")
        private val SONG_WITHOUT_FEATURES = Columns.raw("*, $OWNER")

        // Schema capabilities, assumed present until a query shows otherwise.
        @Volatile
        private var hasFeatureTable = true

        @Volatile
        private var hasFeatureStatus = true

        @Volatile
        private var hasAboutColumns = true

        private val ABOUT_COLUMN_NAMES = listOf(
            "about_photo_path", "about_text", "show_collaborators",
            "show_social_links", "show_location"
        )
    }
}
