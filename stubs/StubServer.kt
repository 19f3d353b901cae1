// A replacement of Supabase's API gateway for the app's tests and start, in memory: one ktor server on
// 127.0.0.1 that routes /auth/v1, /rest/v1, /storage/v1 and /realtime/v1 to the stand-ins in this folder.
package com.torrador.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveChannel
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

/** The in-process backend: start it once per JVM, point the client at [url] with any anon key. */
object StubServer {
    const val ANON_KEY = "local-anon-key"
    private var engine: EmbeddedServer<*, *>? = null
    var port = 0
        private set
    val url get() = "http://127.0.0.1:$port"

    /** Starts the server on 127.0.0.1:[port]; later calls in the same JVM do nothing. */
    @Synchronized
    fun start(port: Int = 54321) {
        if (engine != null) return
        Schema.declare()
        Db.onCommit = Realtime::publish
        Rpcs.register()
        engine = embeddedServer(CIO, port = port, host = "127.0.0.1") { module() }.start(wait = false)
        this.port = port
    }

    @Synchronized
    fun stop() {
        engine?.stop(100, 1000)
        engine = null
    }

    /** Clears users, rows, objects and codes (schemas and RPCs stay). */
    fun reset() = synchronized(Db.lock) {
        Db.clear()
        Auth.clear()
        Storage.clear()
    }

    /** The last six-digit code "e-mailed" to [email] (sign-up or recovery), or null. */
    fun emailCode(email: String): String? = Auth.lastCode(email)

    /** Registers the RPC /rest/v1/rpc/[name]; the handler runs in one transaction and returns the JSON answer
     *  (null = no content). Throw [HttpError] (e.g. [pgError]) for a PostgREST error. */
    fun rpc(name: String, handler: (RpcCall) -> JsonElement?) {
        Rpcs.handlers[name] = handler
    }

    /** Declares or extends a table's schema: primary key, uniques, defaults, owner column, foreign keys. */
    fun table(name: String, block: TableSchema.() -> Unit) = Db.schema(name).apply(block)

    private fun Application.module() {
        install(WebSockets)
        routing {
            webSocket("/realtime/v1/websocket") { Realtime.session(this) }
            route("{path...}") { handle { serve(call) } }
        }
    }

    private suspend fun serve(call: io.ktor.server.application.ApplicationCall) {
        // only declared bodies are read: an Upgrade request (e.g. h2c) would hand over the open connection
        val hasBody = call.request.headers["Content-Length"].let { it != null && it != "0" } ||
            call.request.headers["Transfer-Encoding"] != null
        val req = Req(
            call.request.httpMethod.value, call.parameters.getAll("path") ?: emptyList(),
            call.request.queryParameters.entries().associate { it.key to it.value },
            call.request.headers.entries().associate { it.key.lowercase() to it.value.joinToString(",") },
            if (hasBody) call.receiveChannel().toByteArray() else ByteArray(0),
        )
        val reply = try {
            dispatch(req)
        } catch (e: HttpError) {
            Reply(e.status, e.body.toString())
        } catch (e: Exception) {
            Reply(500, obj("code" to "XX000", "message" to (e.message ?: e.toString())).toString())
        }
        reply.headers.forEach { (k, v) -> call.response.header(k, v) }
        val status = HttpStatusCode.fromValue(reply.status)
        if (reply.body == null) call.respond(status) else
            call.respondBytes(reply.body, runCatching { ContentType.parse(reply.contentType) }.getOrDefault(ContentType.Application.OctetStream), status)
    }

    private fun dispatch(req: Req): Reply {
        val p = req.path
        fun at(vararg s: String) = p.size >= s.size && s.indices.all { p[it] == s[it] }
        return when {
            at("auth", "v1") -> Auth.handle(req, p.drop(2))
            at("rest", "v1", "rpc") && p.size == 4 -> Rpcs.call(req, p[3])
            at("rest", "v1") && p.size == 3 -> Rest.handle(req, p[2])
            at("storage", "v1") -> Storage.handle(req, p.drop(2))
            at("realtime", "v1", "api", "broadcast") -> Realtime.httpBroadcast(req)
            else -> throw HttpError(404, obj("message" to "no route ${req.method} /${p.joinToString("/")}"))
        }
    }
}

/** One HTTP request, decoded. */
class Req(
    val method: String, val path: List<String>, val query: Map<String, List<String>>,
    val headers: Map<String, String>, val body: ByteArray,
) {
    fun header(name: String) = headers[name.lowercase()]
    fun param(name: String) = query[name]?.firstOrNull()
    val bearer get() = header("authorization")?.removePrefix("Bearer ")?.trim()
    /** auth.uid(): the user of the bearer token, or null for the anon key. */
    val uid: String? by lazy { Auth.uidForToken(bearer) }
    fun json(): JsonElement = if (body.isEmpty()) JsonNull else try {
        Json.parseToJsonElement(body.decodeToString())
    } catch (e: Exception) {
        throw pgError(400, "PGRST102", "Empty or invalid json")
    }
}

class Reply(val status: Int, val body: ByteArray?, val contentType: String = "application/json", val headers: Map<String, String> = emptyMap()) {
    constructor(status: Int, text: String, headers: Map<String, String> = emptyMap()) : this(status, text.encodeToByteArray(), "application/json", headers)
}

/** An error answer: [status] with the JSON [body] in the shape of the service that raises it. */
class HttpError(val status: Int, val body: JsonObject) : Exception(body.toString())

fun pgError(status: Int, code: String, message: String, details: String? = null, hint: String? = null) =
    HttpError(status, obj("code" to code, "message" to message, "details" to details, "hint" to hint))

fun now(): String = Instant.now().truncatedTo(ChronoUnit.MICROS).toString()
fun uuid(): String = UUID.randomUUID().toString()

/** Kotlin value to JSON: null, strings, numbers, booleans, maps, lists and JSON pass through. */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { it.first to j(it.second) })

/** The text of a JSON scalar, or null for JSON null / missing. */
val JsonElement?.text: String? get() = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
