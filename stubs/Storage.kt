// A replacement of Supabase's Storage for the app's tests and start, in memory: the app's buckets, object upload
// (POST, PUT, x-upsert), delete (one, or many by "prefixes"), public / authenticated download (with byte
// ranges), signed URLs, and Storage's error shape.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds objects in memory by bucket and path, under Db.lock, and answers Storage's /object routes:
 * uploads record the caller as owner, signing stores a token with its expiry that a later GET must
 * match, and downloads honour one byte range. deleteOwnedBy, called on account deletion, drops
 * objects the user owns or whose path starts with the user id.
 */
object Storage {
    /** Bucket name -> public. */
    val buckets = mutableMapOf(
        "song-audio" to false, "song-artwork" to true, "avatars" to true, "backgrounds" to true,
        "genre-art" to true, "release-media" to true, "artwork" to true, "artist-images" to true,
    )

    class Obj(val bytes: ByteArray, val type: String, val owner: String?) {
        val id = uuid()
        val created = now()
    }

    private class Signed(val bucket: String, val path: String, val expMillis: Long)

    private val objects = HashMap<String, HashMap<String, Obj>>()
    private val signed = HashMap<String, Signed>()

    fun clear() = synchronized(Db.lock) { objects.clear(); signed.clear() }
    fun get(bucket: String, path: String) = synchronized(Db.lock) { objects[bucket]?.get(path) }

    fun deleteOwnedBy(uid: String) = synchronized(Db.lock) {
        objects.values.forEach { m -> m.entries.removeIf { it.value.owner == uid || it.key.startsWith("$uid/") } }
    }

    private fun err(code: Int, error: String, message: String) = HttpError(400, obj("statusCode" to code, "error" to error, "message" to message))

    fun handle(req: Req, p: List<String>): Reply = synchronized(Db.lock) {
        if (p.size < 2 || p[0] != "object") throw err(404, "not_found", "Not found")
        val kind = p[1]
        fun path(from: Int) = p.drop(from).joinToString("/")
        when {
            req.method == "GET" && kind == "public" -> {
                if (buckets[p[2]] != true) throw err(404, "not_found", "Bucket not found")
                download(req, p[2], path(3))
            }
            req.method == "GET" && kind == "authenticated" -> { user(req); download(req, p[2], path(3)) }
            req.method == "GET" && kind == "sign" -> {
                val s = signed[req.param("token") ?: ""]
                if (s == null || s.bucket != p[2] || s.path != path(3)) throw err(400, "InvalidJWT", "invalid signature")
                if (s.expMillis < System.currentTimeMillis()) throw err(400, "InvalidJWT", "\"exp\" claim timestamp check failed")
                download(req, p[2], path(3))
            }
            req.method == "POST" && kind == "sign" -> {
                val body = req.json() as? JsonObject ?: JsonObject(emptyMap())
                val seconds = body["expiresIn"]?.jsonPrimitive?.longOrNull ?: 60
                if (p.size == 3) Reply(200, JsonArray((body["paths"] as? JsonArray).orEmpty().map {
                    val path = it.text ?: ""
                    if (get(p[2], path) == null) obj("path" to path, "error" to "Either the object does not exist or you do not have access to it", "signedURL" to null)
                    else obj("path" to path, "error" to null, "signedURL" to sign(p[2], path, seconds))
                }).toString())
                else {
                    if (get(bucket(p[2]), path(3)) == null) throw err(404, "not_found", "Object not found")
                    Reply(200, obj("signedURL" to sign(p[2], path(3), seconds)).toString())
                }
            }
            req.method == "POST" || req.method == "PUT" -> {
                val bucket = bucket(kind)
                val path = path(2)
                val owner = user(req)
                val exists = get(bucket, path) != null
                if (req.method == "POST" && exists && req.header("x-upsert") != "true") throw err(409, "Duplicate", "The resource already exists")
                val o = Obj(req.body, req.header("content-type") ?: "application/octet-stream", owner)
                objects.getOrPut(bucket) { HashMap() }[path] = o
                Reply(200, obj("Key" to "$bucket/$path", "Id" to o.id).toString())
            }
            req.method == "DELETE" && p.size == 2 -> {
                user(req)
                val body = req.json() as? JsonObject ?: JsonObject(emptyMap())
                val gone = (body["prefixes"] as? JsonArray).orEmpty().mapNotNull { it.text }.mapNotNull { path ->
                    objects[bucket(kind)]?.remove(path)?.let { info(kind, path, it) }
                }
                Reply(200, JsonArray(gone).toString())
            }
            req.method == "DELETE" -> {
                user(req)
                objects[bucket(kind)]?.remove(path(2)) ?: throw err(404, "not_found", "Object not found")
                Reply(200, obj("message" to "Successfully deleted").toString())
            }
            req.method == "GET" -> { user(req); download(req, bucket(kind), path(2)) }
            else -> throw err(404, "not_found", "Not found")
        }
    }

    private fun bucket(name: String) = name.also { if (it !in buckets) throw err(404, "not_found", "Bucket not found") }

    /**
     * Only sign-in is checked, so any signed-in caller can upload to, read or delete any path,
     * whereas real Storage applies the row-level security policies on storage.objects.
     */
    private fun user(req: Req) = req.uid ?: throw err(403, "Unauthorized", "new row violates row-level security policy")

    /**
     * The token is a random hex string looked up in this map and kept until clear, not a JWT
     * signed with the project secret as in real Storage.
     */
    private fun sign(bucket: String, path: String, seconds: Long): String {
        val token = uuid().replace("-", "")
        signed[token] = Signed(bucket, path, System.currentTimeMillis() + seconds * 1000)
        return "/object/sign/$bucket/$path?token=$token"
    }

    private fun info(bucket: String, path: String, o: Obj) = obj(
        "name" to path, "bucket_id" to bucket, "id" to o.id, "owner" to o.owner, "created_at" to o.created,
        "updated_at" to o.created, "metadata" to obj("size" to o.bytes.size, "mimetype" to o.type),
    )

    /** The object's bytes, or the part a `Range: bytes=a-b` header asks for. */
    private fun download(req: Req, bucket: String, path: String): Reply {
        val o = get(bucket(bucket), path) ?: throw err(404, "not_found", "Object not found")
        val size = o.bytes.size
        val m = req.header("range")?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
            ?: return Reply(200, o.bytes, o.type, mapOf("Accept-Ranges" to "bytes"))
        val (a, b) = m.destructured
        val start = if (a.isEmpty()) maxOf(0, size - (b.toIntOrNull() ?: 0)) else a.toInt()
        val end = if (a.isEmpty() || b.isEmpty()) size - 1 else minOf(b.toInt(), size - 1)
        if (start > end) return Reply(416, null, o.type, mapOf("Content-Range" to "bytes */$size"))
        return Reply(206, o.bytes.copyOfRange(start, end + 1), o.type, mapOf("Content-Range" to "bytes $start-$end/$size", "Accept-Ranges" to "bytes"))
    }
}
