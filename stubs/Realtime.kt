// A replacement of Supabase's Realtime for the app's tests and start, in memory: the Phoenix channel protocol on
// /realtime/v1/websocket (phx_join with postgres_changes, heartbeat, phx_leave, access_token, broadcast) and
// the HTTP broadcast endpoint; every committed [Db] change goes to the joined channels whose table, event and
// filter (`col=op.value`) match, as the postgres_changes payload the client decodes.
package com.torrador.stubs

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps an unbounded outgoing queue and a topic-to-join map for each websocket connection: session
 * feeds parsed frames to onMessage, which records subscriptions, while publish and relay push
 * encoded messages into every matching connection's queue.
 */
object Realtime {
    private class Sub(val id: Long, val event: String, val schema: String, val table: String?, val filter: String?)
    private class Join(val topic: String, val subs: List<Sub>, val self: Boolean, val ack: Boolean)
    private class Conn {
        val out = Channel<String>(Channel.UNLIMITED)
        val joins = ConcurrentHashMap<String, Join>()
        @Volatile var uid: String? = null
    }

    private val conns = ConcurrentHashMap.newKeySet<Conn>()
    private val ids = AtomicLong(1)

    suspend fun session(ws: DefaultWebSocketServerSession) {
        val c = Conn()
        conns += c
        val writer = ws.launch { for (m in c.out) ws.outgoing.send(Frame.Text(m)) }
        try {
            for (frame in ws.incoming) if (frame is Frame.Text) {
                runCatching { Json.parseToJsonElement(frame.readText()).jsonObject }.getOrNull()?.let { onMessage(c, it) }
            }
        } finally {
            conns -= c
            c.out.close()
            writer.cancel()
        }
    }

    private fun send(c: Conn, topic: String, event: String, payload: JsonObject, ref: String?) {
        c.out.trySend(obj("topic" to topic, "event" to event, "payload" to payload, "ref" to ref).toString())
    }

    private fun onMessage(c: Conn, m: JsonObject) {
        val topic = m["topic"].text ?: return
        val ref = m["ref"].text
        val payload = m["payload"] as? JsonObject ?: JsonObject(emptyMap())
        fun reply(response: JsonObject = JsonObject(emptyMap()), status: String = "ok") =
            send(c, topic, "phx_reply", obj("status" to status, "response" to response), ref)
        when (m["event"].text) {
            "heartbeat" -> reply()
            "phx_join" -> {
                val config = payload["config"] as? JsonObject
                payload["access_token"].text?.let { c.uid = runCatching { Auth.uidForToken(it) }.getOrNull() }
                val subs = (config?.get("postgres_changes") as? JsonArray).orEmpty().map { it.jsonObject }.map {
                    Sub(ids.getAndIncrement(), it["event"].text ?: "*", it["schema"].text ?: "public", it["table"].text, it["filter"].text)
                }
                val b = config?.get("broadcast") as? JsonObject
                c.joins[topic] = Join(topic, subs, b?.get("self").text == "true", b?.get("ack").text == "true")
                reply(obj("postgres_changes" to subs.map {
                    obj("id" to it.id, "event" to it.event, "schema" to it.schema, "table" to it.table, "filter" to it.filter)
                }))
            }
            "phx_leave" -> { c.joins.remove(topic); reply() }
            "access_token" -> { c.uid = runCatching { Auth.uidForToken(payload["access_token"].text) }.getOrNull(); reply() }
            "broadcast" -> { relay(topic, payload, c); if (c.joins[topic]?.ack == true) reply() }
            else -> reply()
        }
    }

    /** Sends a broadcast to the members of [topic] (the sender too if it joined with self = true). */
    private fun relay(topic: String, payload: JsonObject, from: Conn?) {
        for (c in conns) {
            val j = c.joins[topic] ?: continue
            if (c !== from || j.self) send(c, topic, "broadcast", payload, null)
        }
    }

    /** POST /realtime/v1/api/broadcast: {messages: [{topic, event, payload}]}. */
    fun httpBroadcast(req: Req): Reply {
        val messages = ((req.json() as? JsonObject)?.get("messages") as? JsonArray).orEmpty()
        for (m in messages.map { it.jsonObject }) {
            relay("realtime:" + m["topic"].text, obj("type" to "broadcast", "event" to m["event"], "payload" to m["payload"]), null)
        }
        return Reply(202, null)
    }

    /** Fans committed changes out to the matching subscriptions. */
    fun publish(changes: List<Db.Change>) {
        for (ch in changes) {
            val row = ch.record ?: ch.old ?: continue
            val data = LinkedHashMap<String, JsonElement>(mapOf(
                "schema" to j("public"), "table" to j(ch.table), "commit_timestamp" to j(now()), "type" to j(ch.type),
                "columns" to j(row.map { (k, v) -> obj("name" to k, "type" to typeOf(v)) }), "errors" to JsonNull,
            ))
            ch.record?.let { data["record"] = it }
            // old_record here always holds every column of the previous row, while Realtime, under
            // a table's default replica identity, sends only its primary key.
            ch.old?.let { data["old_record"] = it }
            // Changes reach each matching subscription whatever c.uid holds, unlike Supabase
            // Realtime, which passes postgres_changes through row level security for the joined
            // user.
            for (c in conns) for (jn in c.joins.values) {
                val hit = jn.subs.filter { s ->
                    (s.schema == "public" || s.schema == "*") && (s.table == null || s.table == "*" || s.table == ch.table) &&
                        (s.event == "*" || s.event == ch.type) && (s.filter == null || matches(s.filter, row))
                }
                if (hit.isNotEmpty()) send(c, jn.topic, "postgres_changes", obj("ids" to hit.map { it.id }, "data" to JsonObject(data)), null)
            }
        }
    }

    private fun matches(filter: String, row: JsonObject): Boolean {
        val eq = filter.indexOf('=')
        return eq > 0 && runCatching { Rest.leaf(filter.substring(0, eq), filter.substring(eq + 1)).test(row) == true }.getOrDefault(false)
    }

    private fun typeOf(v: JsonElement): String = when {
        v is JsonArray -> "_text"
        v is JsonObject -> "jsonb"
        v !is JsonPrimitive || v is JsonNull -> "text"
        !v.isString -> if (v.content == "true" || v.content == "false") "bool" else if ('.' in v.content) "float8" else "int8"
        Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$").matches(v.content) -> "uuid"
        Rest.instant(v.content) != null -> "timestamptz"
        else -> "text"
    }
}
