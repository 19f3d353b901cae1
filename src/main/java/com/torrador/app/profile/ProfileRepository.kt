/*
 * Reads and writes rows of the profiles table through a Supabase client, plus one RPC that checks
 * whether a username is free. Most calls run inside runCatchingProfile, so callers get a Result
 * while coroutine cancellation is rethrown instead of captured. Every update and select filters on
 * id equal to the given userId. The username and spotlight writes issue a second request that
 * selects the stored row. getProfileWithRetry layers timed polling on getProfile for when no row
 * comes back.
 */
package com.torrador.app.profile

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

class ProfileRepository(private val client: SupabaseClient = SupabaseModule.client) {

    // Profile + embedded equipped Background in one round trip
    suspend fun getProfile(userId: String): Result<Profile?> = runCatchingProfile {
        // No matching row gives Success(null), which callers can tell apart from a failed request.
        client.from(TABLE)
            .select(WITH_BACKGROUND) { filter { eq("id", userId) } }
            .decodeList<Profile>()
            .firstOrNull()
    }

    // Retries an empty result with doubling backoff; stops at the first
    // profile or failure
    suspend fun getProfileWithRetry(userId: String): Result<Profile?> {
        var result = getProfile(userId)
        var backoff = FIRST_RETRY_MS
        // One first call plus up to four retries, waiting 100, 200, 400 and 800 ms, so at most
        // 1500 ms of delay over five calls. The fifth result is returned without being checked.
        repeat(PROFILE_RETRIES) {
            // A failure is returned at once and is not retried; only an empty success is.
            if (result.getOrNull() != null || result.isFailure) return result
            delay(backoff)
            backoff *= 2
            result = getProfile(userId)
        }
        return result
    }

    // Fails open: any error counts as available
    suspend fun isUsernameAvailable(username: String): Boolean = try {
        client.postgrest.rpc(
            "username_available",
            buildJsonObject { put("p_username", username) },
        ).decodeAs<Boolean>()
    } catch (e: CancellationException) { throw e } catch (_: Exception) { true }

    suspend fun saveTaste(userId: String, genres: List<String>?, accountType: String?): Result<Unit> =
        runCatchingProfile {
            client.from(TABLE).update({
                set("favourite_genres", genres)
                set("account_type", accountType)
                set("taste_picked_at", Clock.System.now())
            }) { filter { eq("id", userId) } }
            // The block's type becomes Unit rather than whatever update returns.
            Unit
        }

    // Only the watermarks passed in are written; nothing is sent when both are null
    suspend fun saveFeedWatermarks(
        userId: String,
        clearedAt: Instant? = null,
        seenAt: Instant? = null,
    ): Result<Unit> = runCatchingProfile {
        // Returns Success(Unit) without making any request.
        if (clearedAt == null && seenAt == null) return@runCatchingProfile
        client.from(TABLE).update({
            clearedAt?.let { set("feed_cleared_at", it) }
            seenAt?.let { set("feed_seen_at", it) }
        }) { filter { eq("id", userId) } }
        Unit
    }

    suspend fun setListeningVisibility(
        userId: String,
        showsListening: Boolean? = null,
        showsRecentPlays: Boolean? = null,
    ): Result<Unit> = runCatchingProfile {
        client.from(TABLE).update({
            // A null flag leaves its column unchanged; only non-null flags are written.
            showsListening?.let { set("shows_listening", it) }
            showsRecentPlays?.let { set("shows_recent_plays", it) }
        }) { filter { eq("id", userId) } }
        Unit
    }

    // Sets has_custom_username along with the new username, then reads the row back
    suspend fun updateUsername(
        userId: String,
        username: String,
        bio: String? = null,
        updateBio: Boolean = false,
        avatarPath: String? = null,
        updateAvatar: Boolean = false,
        bannerPath: String? = null,
        updateBanner: Boolean = false,
        socialLinks: SocialLinks? = null,
        updateSocialLinks: Boolean = false,
        artistRole: String? = null,
        accountType: String? = null,
    ): Result<Profile?> = runCatchingProfile {
        client.from(TABLE).update({
            set("username", username)
            set("has_custom_username", true)
            // For each field with a flag, a null value with the flag set clears the column, and
            // any value with the flag unset is ignored.
            if (updateSocialLinks) {
                // A SocialLinks that is empty counts as none and clears the column.
                val cleaned = socialLinks?.takeIf { !it.isEmpty }
                if (cleaned == null) setToNull("social_links")
                else set("social_links", cleaned)
            }
            if (updateBio) set("bio", bio)
            // artistRole and accountType have no flag, so null always means leave unchanged and
            // they can't be cleared here.
            if (artistRole != null) set("artist_role", artistRole)
            if (accountType != null) set("account_type", accountType)
            if (updateAvatar) set("avatar_path", avatarPath)
            if (updateBanner) set("banner_path", bannerPath)
        }) { filter { eq("id", userId) } }
        // The read-back runs only if the update didn't throw, and any failure in either request
        // ends up in the one Result. It selects plain columns, so unlike getProfile it carries no
        // embedded background.
        client.from(TABLE)
            .select(Columns.ALL) { filter { eq("id", userId) } }
            .decodeList<Profile>()
            .firstOrNull()
    }

    // Writes both spotlight slots (null clears one), then reads the row back
    suspend fun setSpotlight(
        userId: String,
        songId: String?,
        albumId: String?,
    ): Result<Profile?> = runCatchingProfile {
        client.from(TABLE).update({
            set("spotlight_song_id", songId)
            set("spotlight_album_id", albumId)
        }) { filter { eq("id", userId) } }
        client.from(TABLE)
            .select(Columns.ALL) { filter { eq("id", userId) } }
            .decodeList<Profile>()
            .firstOrNull()
    }

    // Like runCatching, but lets coroutine cancellation propagate
    private inline fun <T> runCatchingProfile(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Only Exception is captured; Errors still propagate.
        Result.failure(e)
    }

    private companion object {
        const val TABLE = "profiles"
        /**
         * Counts retries after the first call, not total calls.
         */
        const val PROFILE_RETRIES = 4
        const val FIRST_RETRY_MS = 100L
        // Equipped Background resolved inline
        val WITH_BACKGROUND = Columns.raw(
            "*, founding_number, backgrounds!profiles_background_id_fkey(id, image_path, kind, tone)",
        )
    }
}
