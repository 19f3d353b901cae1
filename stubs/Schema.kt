// A replacement of Supabase's database schema for the app's tests and start, in memory: the tables the app
// reads and writes, with their keys, unique constraints, column defaults, owner columns and foreign keys
// (the FKs name the embeds the app selects, e.g. songs_artist_id_fkey). Columns are not listed: a row holds
// whatever was written plus these defaults.
package com.torrador.stubs

/**
 * Declares each table the app uses by fetching its schema from Db and running a block that sets
 * its keys, unique constraints, column defaults (fixed, or computed by a lambda with defaultBy),
 * owner columns and foreign keys, with setNull marking the ones cleared rather than blocking when
 * the parent row goes. Rpcs.deleteAccount walks these owner columns to remove a user's rows before
 * deleting the profile.
 */
object Schema {
    private fun t(name: String, block: TableSchema.() -> Unit = {}) = Db.schema(name).apply(block)

    fun declare() {
        t("profiles") {
            unique("username"); fk("background_id", "backgrounds", setNull = true)
            default("has_custom_username", true); default("is_verified", false); default("is_staff", false)
            default("account_type", "artist"); default("shows_listening", true); default("shows_recent_plays", false)
        }
        t("artist_profiles") { owner("user_id"); fk("user_id", "profiles"); default("follower_count", 0) }
        t("songs") {
            fk("artist_id", "artist_profiles"); fk("album_id", "albums", setNull = true)
            default("play_count", 0); default("is_explicit", false); default("is_ai", false)
            default("available_early", false); default("awaiting_collab", false)
            default("has_lyrics", false); default("has_synced_lyrics", false)
        }
        t("song_features") {
            key("song_id", "artist_id"); fk("song_id", "songs"); fk("artist_id", "artist_profiles")
            default("status", "accepted"); default("position", 0)
        }
        t("song_tags") { key("song_id", "tag"); fk("song_id", "songs") }
        t("song_lyrics") { key("song_id"); fk("song_id", "songs"); touch("updated_at"); defaultBy("updated_by") { j(it) } }
        t("song_comments") {
            owner("user_id"); fk("user_id", "profiles"); fk("song_id", "songs"); fk("parent_id", "song_comments")
            default("is_pinned", false)
        }
        t("comment_likes") { key("comment_id", "user_id"); owner("user_id"); fk("comment_id", "song_comments"); fk("user_id", "profiles") }
        t("likes") { key("user_id", "song_id"); owner("user_id"); fk("user_id", "profiles"); fk("song_id", "songs") }
        t("follows") {
            key("follower_user_id", "artist_id"); owner("follower_user_id")
            fk("follower_user_id", "profiles"); fk("artist_id", "artist_profiles")
        }
        t("albums") {
            fk("artist_id", "artist_profiles"); default("release_kind", "album"); default("is_explicit", false)
            default("awaiting_collab", false); default("hide_track_names", false); default("track_count", 0)
        }
        t("album_saves") { key("user_id", "album_id"); owner("user_id"); fk("album_id", "albums"); defaultBy("saved_at") { j(now()) } }
        t("album_presaves") { key("album_id", "user_id"); owner("user_id"); fk("album_id", "albums") }
        t("listening_events") { owner("user_id"); unique("client_play_id"); fk("song_id", "songs"); defaultBy("listened_at") { j(now()) } }
        t("playlists") {
            owner("user_id"); fk("user_id", "profiles")
            default("is_private", false); default("is_featured", false); default("is_official", false)
        }
        t("playlist_songs") {
            key("playlist_id", "song_id"); fk("playlist_id", "playlists"); fk("song_id", "songs")
            defaultBy("added_by") { j(it) }; defaultBy("added_at") { j(now()) }
        }
        t("playlist_collaborators") {
            key("playlist_id", "user_id"); fk("playlist_id", "playlists"); fk("user_id", "profiles")
            fk("invited_by", "profiles"); default("status", "pending")
        }
        t("playlist_saves") { key("user_id", "playlist_id"); owner("user_id"); fk("playlist_id", "playlists") }
        t("conversations") {
            unique("user_low", "user_high"); fk("user_low", "profiles"); fk("user_high", "profiles"); default("accepted", false)
        }
        t("messages") {
            owner("sender_id"); fk("sender_id", "profiles"); fk("conversation_id", "conversations")
            fk("song_id", "songs", setNull = true); fk("playlist_id", "playlists", setNull = true); default("kind", "text")
        }
        t("collab_auto_accept") { key("user_id", "artist_id"); owner("user_id"); fk("artist_id", "artist_profiles") }
        t("blocks") { key("blocker_id", "blocked_id"); owner("blocker_id"); fk("blocked_id", "profiles") }
        t("notifications") {
            fk("user_id", "profiles"); fk("actor_id", "profiles"); fk("comment_id", "song_comments")
            fk("song_id", "songs"); fk("album_id", "albums")
        }
        t("takedowns") { default("is_strike", false) }
        t("content_reports") {
            owner("reporter_id"); default("status", "open")
            unique("reporter_id", "target_type", "target_id", name = "content_reports_one_open_per_subject")
        }
        t("verification_requests") { key("user_id"); owner("user_id"); default("status", "pending") }
        t("favourite_artists") { key("user_id", "artist_id"); owner("user_id"); fk("artist_id", "artist_profiles") }
        t("favourite_songs") { key("user_id", "song_id"); owner("user_id"); fk("song_id", "songs") }
        t("backgrounds") {
            default("is_active", true); default("is_premium", false); default("is_featured", false)
            default("position", 0); default("kind", "static"); default("tone", "dark")
        }
        t("genre_art") { key("genre"); default("label_align", "bottom") }
        t("app_releases")
        t("app_release_entries") { fk("release_id", "app_releases"); default("position", 0) }
        t("upload_drafts") { fk("artist_id", "artist_profiles"); touch("updated_at") }
        t("feedback") { owner("user_id") }
        t("how_found") { owner("user_id") }
        t("push_devices") { key("token"); owner("user_id") }
    }
}
