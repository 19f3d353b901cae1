package com.torrador.app.data.remote

import android.util.Log
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.typeOf

/**
 * Single gateway for Supabase Realtime.
 */
object RealtimeService {

    /**
     * The same event name is used for listening and sending, so both sides must agree on it.
     */
    private const val TYPING_EVENT = "typing"

    /** Process-wide counter that keeps channel ids unique across repeated calls. */
    private val sequence = AtomicLong(0)

    // Live typing channels by conversation id, so [sendTyping] broadcasts on the
    // channel that [typing] actually joined.
    private val typingChannels = mutableMapOf<String, RealtimeChannel>()

    /**
     * Runs channel removal and typing broadcasts outside the collectors' scopes.
     * An `awaitClose` block can't suspend, so removal is launched here instead.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A cold flow emitting every change to [table] as [PostgresAction].
     * Optionally narrowed server-side to one [filterColumn] = [filterValue].
     */
    fun changes(
        table: String,
        filterColumn: String? = null,
        filterValue: String? = null,
    ): Flow<PostgresAction> = callbackFlow {
        val supabase = SupabaseModule.client
        // The sequence suffix gives every collector its own channel, so closing one collection
        // never removes a channel another collector still uses.
        val channel = supabase.realtime.channel("rt-$table-${sequence.incrementAndGet()}")
        // The change listener and its filter are set up before subscribe(), so they are already in
        // place when the channel joins.
        val flow = channel.postgresChangeFlow<PostgresAction>(schema = "public") {
            this.table = table
            if (filterColumn != null && filterValue != null) {
                filter(column = filterColumn, operator = FilterOperator.EQ, value = filterValue)
            }
        }
        // trySend drops an event rather than suspending if the flow's buffer is full or already
        // closed.
        flow.onEach { trySend(it) }.launchIn(this)
        subscribeOrRemove(channel)
        awaitClose { removeQuietly(channel) }
    }.catch { e ->
        Log.w("Torrador", "realtime subscription for $table failed", e)
    }

    /**
     * Typing signals for one conversation, carried over Broadcast rather than
     * Postgres Changes. Senders should use [sendTyping].
     */
    fun typing(conversationId: String): Flow<TypingSignal> = callbackFlow {
        val supabase = SupabaseModule.client
        val channel = supabase.realtime.channel("typing-$conversationId-${sequence.incrementAndGet()}")
        channel.broadcastFlow<TypingSignal>(event = TYPING_EVENT).onEach { trySend(it) }.launchIn(this)
        subscribeOrRemove(channel)
        // Registered only after subscribe() returns, so a sendTyping() call before then is
        // dropped. One entry per conversation id, so a later typing() call for the same
        // conversation replaces the earlier channel here.
        typingChannels[conversationId] = channel
        awaitClose {
            if (typingChannels[conversationId] === channel) typingChannels.remove(conversationId)
            removeQuietly(channel)
        }
    }.catch { e ->
        Log.w("Torrador", "typing channel for $conversationId failed", e)
    }

    /** Broadcast our own typing state onto the registered channel (no-op if none). */
    fun sendTyping(conversationId: String, userId: String, isTyping: Boolean) {
        // No channel is registered until someone collects typing() for this conversation, so until
        // then the signal is silently dropped.
        val channel = typingChannels[conversationId] ?: return
        cleanupScope.launch {
            runCatching {
                // broadcast() takes a JsonObject payload; encode with the
                // realtime serializer and parse the result back into JSON.
                channel.broadcast(
                    event = TYPING_EVENT,
                    message = Json.decodeFromString<JsonElement>(
                        channel.supabaseClient.realtime.serializer
                            .encode(typeOf<TypingSignal>(), TypingSignal(userId, isTyping))
                    ).jsonObject,
                )
            }
        }
    }

    /** Subscribes [channel]; if that fails or is cancelled, the channel is removed before rethrowing. */
    private suspend fun subscribeOrRemove(channel: RealtimeChannel) {
        try {
            channel.subscribe()
        } catch (e: Throwable) {
            removeQuietly(channel)
            throw e
        }
    }

    private fun removeQuietly(channel: RealtimeChannel) {
        // A failed removal must not take down the app; it is only logged.
        cleanupScope.launch {
            runCatching { SupabaseModule.client.realtime.removeChannel(channel) }
                .onFailure { Log.w("Torrador", "could not remove a realtime channel", it) }
        }
    }
}
