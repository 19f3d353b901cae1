package com.torrador.app.artist

import com.torrador.app.data.remote.RealtimeService
import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge

/**
 * App-wide change signal: emits whenever a song or an album changes on the server, so open pages
 * can reload their catalogue. Each collector gets its own subscriptions.
 */
object FeedEvents {
    val changes: Flow<PostgresAction>
        get() = merge(RealtimeService.changes("songs"), RealtimeService.changes("albums"))
}
