// A replacement of Supabase's SQL functions (PostgREST /rest/v1/rpc/<name>) for the app's tests and start, in
// memory: a registry of handlers, each run as the calling user in one transaction over [Db]; array answers
// go through PostgREST's filters, order, paging and single-object rules like a set-returning function.
package com.torrador.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.concurrent.ConcurrentHashMap

/** One call: the caller's user id (auth.uid(), null for anon) and the JSON parameters. */
class RpcCall(val uid: String?, val params: JsonObject) {
    fun str(name: String) = params[name].text
    /** The signed-in caller, else PostgREST's permission error. */
    fun user(): String = uid ?: throw pgError(401, "42501", "permission denied: not signed in")
}

object Rpcs {
    val handlers = ConcurrentHashMap<String, (RpcCall) -> JsonElement?>()

    fun register() {
        StubServer.rpc("delete_my_account") { deleteAccount(it.user()); null }
        LibraryRpcs.register()
        ArtistRpcs.register()
        SettingsRpcs.register()
        PlaybackRpcs.register()
        HomeRpcs.register()
        NotificationRpcs.register()
        PageRpcs.register()
        ProfileRpcs.register()
        MessagingRpcs.register()
        StudioRpcs.register()
    }

    /** Deletes the user [uid]: rows in owner columns, the profile (cascading), stored objects, the login. */
    fun deleteAccount(uid: String) = Db.tx {
        for ((t, s) in Db.schemas.toList()) for (col in s.owners) Db.delete(t) { it[col].text == uid }
        Db.delete("profiles") { it["id"].text == uid }
        Storage.deleteOwnedBy(uid)
        Auth.removeUser(uid)
    }

    fun call(req: Req, name: String): Reply {
        val handler = handlers[name]
            ?: throw pgError(404, "PGRST202", "Could not find the function public.$name in the schema cache")
        val post = req.method == "POST"
        val params = if (post) req.json() as? JsonObject ?: JsonObject(emptyMap())
        else JsonObject(req.query.filterKeys { it !in Rest.reserved }.mapValues { (_, v) ->
            runCatching { Json.parseToJsonElement(v.first()) }.getOrElse { JsonPrimitive(v.first()) }
        })
        val result = try {
            Db.tx { handler(RpcCall(req.uid, params)) }
        } catch (e: HttpError) {
            throw e
        } catch (e: Exception) {
            throw pgError(400, "P0001", e.message ?: e.toString())
        } ?: return Reply(204, null)
        if (result is JsonArray && result.all { it is JsonObject }) {
            val q = if (post) req.query else req.query.filterKeys { it in Rest.reserved }
            val page = Rest.read("rpc/$name", result.map { it as JsonObject }, Rest.parseSelect(req.param("select") ?: "*"), q, "")
            val single = req.header("accept")?.contains("vnd.pgrst.object") == true
            return Rest.answer(page, single, req.header("prefer")?.contains("count=") == true, 200)
        }
        return Reply(200, result.toString())
    }
}
