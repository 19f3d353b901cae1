package com.torrador.app.artist

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Backend access for artist profiles and the about/collaborator RPCs. [client] is injectable for tests.
 */
class ArtistRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** Fetches the given user's artist profile, or null if they haven't created one yet. */
    suspend fun getByUserId(userId: String): Result<ArtistProfile?> = runCatchingArtist {
        client.from(TABLE)
            .select {
                // Zero matching rows gives success(null), not a failure.
                filter { eq("user_id", userId) }
            }
            .decodeList<ArtistProfile>()
            .firstOrNull()
    }

    /**
     * Creates a fresh artist profile for [userId] and returns the inserted row.
     */
    suspend fun create(
        userId: String,
        artistName: String,
        biography: String?,
        avatarPath: String?,
        bannerPath: String?,
    ): Result<ArtistProfile> = runCatchingArtist {
        client.from(TABLE)
            .insert(listOf(NewArtistProfile(userId, artistName, biography, avatarPath, bannerPath))) {
                // select() makes the insert return the new row. Without it the list would be empty
                // and first() would throw, which the wrapper turns into a failure.
                select()
            }
            .decodeList<ArtistProfile>()
            .first()
    }

    /**
     * Updates an existing artist profile's public display fields and returns the updated row.
     */
    suspend fun update(
        artistId: String,
        artistName: String,
        biography: String?,
        avatarPath: String?,
        bannerPath: String?,
    ): Result<ArtistProfile> = runCatchingArtist {
        client.from(TABLE)
            .update(
                {
                    set("artist_name", artistName)
                    set("biography", biography)
                    set("avatar_path", avatarPath)
                    set("banner_path", bannerPath)
                },
            ) {
                select()
                // If no row has this id, the list is empty and first() throws, so an unknown id
                // comes back as a failure, not a null.
                filter { eq("id", artistId) }
            }
            .decodeList<ArtistProfile>()
            .first()
    }

    /**
     * Updates the rich "About" section (about text/photo, location, and the visibility
     * toggles) via the `update_artist_about` RPC.
     */
    suspend fun updateAbout(
        aboutText: String?,
        aboutPhotoPath: String?,
        location: String?,
        showCollaborators: Boolean,
        showSocialLinks: Boolean,
        showLocation: Boolean,
    ): Result<ArtistProfile> = runCatchingArtist {
        // No artist id is sent. An empty result becomes a failure carrying the message below.
        client.postgrest.rpc(
            "update_artist_about",
            buildJsonObject {
                // Null arguments are written as JSON null rather than left out of the object.
                put("p_about_text", aboutText)
                put("p_about_photo_path", aboutPhotoPath)
                put("p_location", location)
                put("p_show_collaborators", showCollaborators)
                put("p_show_social_links", showSocialLinks)
                put("p_show_location", showLocation)
            },
        ).decodeList<ArtistProfile>().firstOrNull()
            ?: error("Could not find your artist profile to save to.")
    }

    /**
     * Public collaborator list for [artistId] via the `artist_collaborators` RPC, at most [limit] rows.
     */
    suspend fun collaborators(artistId: String, limit: Int = 12): Result<List<Collaborator>> = runCatchingArtist {
        client.postgrest.rpc(
            "artist_collaborators",
            buildJsonObject {
                put("p_artist_id", artistId)
                put("p_limit", limit)
            },
        ).decodeList<Collaborator>()
    }

    /** Like [runCatching], but lets coroutine cancellation propagate instead of wrapping it. */
    private inline fun <T> runCatchingArtist(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so a cancelled caller stops instead of
            // receiving a failure Result and carrying on.
            throw e
        } catch (e: Exception) {
            // Only Exception is caught; Errors still propagate.
            Result.failure(e)
        }

    private companion object {
        const val TABLE = "artist_profiles"
    }
}
