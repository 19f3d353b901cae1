// A replacement of Supabase's Auth (GoTrue) for the app's tests and start, in memory: e-mail sign-up with a
// six-digit confirmation code, password / refresh-token / Google-id-token sign-in, code verification
// (signup, recovery), resend, recover, logout, GET/PUT /user. Codes are "e-mailed" into [lastCode]; access
// tokens are JWT-shaped (unsigned) since the realtime client reads their exp. A new user gets a profiles row.
package com.torrador.stubs

import kotlinx.serialization.json.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

object Auth {
    private const val TTL = 3600L

    class User(val id: String, var email: String, provider: String, var password: String?, var meta: JsonObject) {
        val createdAt = now()
        var updatedAt = createdAt
        var confirmedAt: String? = null
        var lastSignInAt: String? = null
        var confirmationSentAt: String? = null
        var recoverySentAt: String? = null
        val providers = mutableListOf(provider)
    }

    private class Token(val uid: String, val sid: String, val exp: Long)
    private class Code(val value: String, val exp: Long)

    private val users = LinkedHashMap<String, User>()
    private val access = HashMap<String, Token>()
    private val refresh = HashMap<String, Token>()
    private val codes = HashMap<String, Code>()
    private val lastCodes = HashMap<String, String>()
    private val random = SecureRandom()

    fun clear() = synchronized(Db.lock) { users.clear(); access.clear(); refresh.clear(); codes.clear(); lastCodes.clear() }
    fun lastCode(email: String) = synchronized(Db.lock) { lastCodes[email.trim().lowercase()] }
    fun user(id: String) = synchronized(Db.lock) { users[id] }

    fun removeUser(uid: String) = synchronized(Db.lock) {
        users.remove(uid)?.let { u -> codes.keys.removeIf { it.endsWith(":${u.email}") } }
        access.values.removeIf { it.uid == uid }
        refresh.values.removeIf { it.uid == uid }
    }

    /** auth.uid() for a bearer token: null for the anon key or an unknown token; an expired one is refused. */
    fun uidForToken(token: String?): String? = synchronized(Db.lock) {
        val t = access[token ?: return null] ?: return null
        if (t.exp < epoch()) throw pgError(401, "PGRST301", "JWT expired")
        t.uid.takeIf { it in users }
    }

    private fun err(status: Int, code: String, msg: String) = HttpError(status, obj("code" to status, "error_code" to code, "msg" to msg))
    private fun epoch() = System.currentTimeMillis() / 1000
    /**
     * Passwords are kept as an unsalted SHA-256 hex digest in this stub, whereas GoTrue stores
     * bcrypt hashes.
     */
    private fun hash(p: String) = MessageDigest.getInstance("SHA-256").digest(p.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun randomToken() = ByteArray(24).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
    private fun b64(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())
    private fun byEmail(email: String?) = users.values.firstOrNull { it.email == email }

    fun handle(req: Req, path: List<String>): Reply = synchronized(Db.lock) {
        val body = req.json() as? JsonObject ?: JsonObject(emptyMap())
        val email = body["email"].text?.trim()?.lowercase()
        when (req.method + " " + path.joinToString("/")) {
            "POST signup" -> signup(email, body)
            "POST token" -> when (req.param("grant_type")) {
                "password" -> {
                    val u = byEmail(email)
                    if (u?.password == null || u.password != hash(body["password"].text ?: ""))
                        throw err(400, "invalid_credentials", "Invalid login credentials")
                    if (u.confirmedAt == null) throw err(400, "email_not_confirmed", "Email not confirmed")
                    session(u)
                }
                "refresh_token" -> {
                    val t = refresh[body["refresh_token"].text ?: ""]
                    val u = t?.let { users[it.uid] } ?: throw err(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                    // The used refresh token stays valid and the session id is reused, unlike
                    // GoTrue, which rotates refresh tokens and revokes the one just used.
                    session(u, t!!.sid)
                }
                "id_token" -> session(googleUser(body["id_token"].text ?: "", body["nonce"].text ?: "", body["provider"].text ?: "google"))
                else -> throw err(400, "validation_failed", "unsupported_grant_type")
            }
            "POST verify" -> verify(email, body["type"].text, body["token"].text)
            "POST resend" -> {
                val u = byEmail(email)
                if (body["type"].text == "signup" && u != null && u.confirmedAt == null) sendCode("signup", u)
                Reply(200, "{}")
            }
            "POST recover" -> {
                byEmail(email)?.let { sendCode("recovery", it) }
                Reply(200, "{}")
            }
            "POST logout" -> {
                access[req.bearer ?: ""]?.let { t ->
                    val revoke = { x: Token ->
                        when (req.param("scope")) { "global" -> x.uid == t.uid; "others" -> x.uid == t.uid && x.sid != t.sid; else -> x.sid == t.sid }
                    }
                    access.values.removeIf(revoke)
                    refresh.values.removeIf(revoke)
                }
                Reply(204, null)
            }
            "GET user" -> Reply(200, userJson(current(req)).toString())
            "PUT user" -> {
                val u = current(req)
                // Only password and data are read from the body: an email sent here is ignored,
                // whereas GoTrue's PUT /user starts an email change.
                body["password"].text?.let { p ->
                    weak(p)
                    if (u.password == hash(p)) throw err(422, "same_password", "New password should be different from the old password.")
                    u.password = hash(p)
                }
                (body["data"] as? JsonObject)?.let { u.meta = JsonObject(u.meta + it) }
                u.updatedAt = now()
                Reply(200, userJson(u).toString())
            }
            else -> throw err(404, "not_found", "Not found: ${req.method} /auth/v1/${path.joinToString("/")}")
        }
    }

    private fun current(req: Req): User {
        val t = access[req.bearer ?: ""] ?: throw err(403, "bad_jwt", "invalid JWT: unable to parse or verify signature")
        if (t.exp < epoch()) throw err(403, "bad_jwt", "invalid JWT: token is expired")
        return users[t.uid] ?: throw err(403, "user_not_found", "User from sub claim in JWT does not exist")
    }

    private fun weak(password: String) {
        if (password.length < 6) throw HttpError(422, obj("code" to 422, "error_code" to "weak_password",
            "msg" to "Password should be at least 6 characters.", "weak_password" to obj("reasons" to listOf("length"))))
    }

    /** Answers as GoTrue does with e-mail confirmation on: the user, no session; a confirmed e-mail gets a
     *  stand-in user with no identities. */
    private fun signup(email: String?, body: JsonObject): Reply {
        if (email == null || !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email))
            throw err(400, "validation_failed", "Unable to validate email address: invalid format")
        val password = body["password"].text ?: throw err(400, "validation_failed", "Signup requires a valid password")
        weak(password)
        val existing = byEmail(email)
        if (existing?.confirmedAt != null) {
            val stand = User(uuid(), email, "email", null, JsonObject(emptyMap())).apply { providers.clear() }
            return Reply(200, userJson(stand).toString())
        }
        val user = existing?.apply { this.password = hash(password) }
            ?: createUser(User(uuid(), email, "email", hash(password), body["data"] as? JsonObject ?: JsonObject(emptyMap())))
        sendCode("signup", user)
        return Reply(200, userJson(user).toString())
    }

    /**
     * Stand-in for Google: an id token `test-google:<email>:<nonce>` signs that user in, created if new. Its nonce
     * must be the SHA-256 of the raw nonce sent with it.
     */
    private fun googleUser(idToken: String, rawNonce: String, provider: String): User {
        val email = idToken.removePrefix("test-google:").substringBeforeLast(':').trim().lowercase()
        if (!idToken.startsWith("test-google:") || '@' !in email) throw err(400, "bad_oauth_callback", "Bad ID token")
        if (idToken.substringAfterLast(':') != hash(rawNonce)) throw err(400, "bad_oauth_callback", "Nonces mismatch")
        val u = byEmail(email) ?: createUser(User(uuid(), email, provider, null, obj("email" to email, "email_verified" to true)))
        if (provider !in u.providers) u.providers += provider
        if (u.confirmedAt == null) u.confirmedAt = now()
        return u
    }

    /** The auth.users insert and its trigger: a profiles row named from the metadata's username. */
    private fun createUser(u: User): User {
        users[u.id] = u
        try {
            val wanted = u.meta["username"].text?.trim()?.takeIf { it.isNotEmpty() }
            val base = u.email.substringBefore('@').replace(Regex("[^A-Za-z0-9_.]"), "").ifEmpty { "user" }
            val taken = Db.rows("profiles").mapNotNull { it["username"].text }.toSet()
            val name = wanted ?: generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }.first { it !in taken }
            val number = (Db.rows("profiles").maxOfOrNull { it["founding_number"].text?.toIntOrNull() ?: 0 } ?: 0) + 1
            Db.insert("profiles", obj("id" to u.id, "username" to name, "has_custom_username" to (wanted != null),
                "founding_number" to number, "created_at" to u.createdAt), u.id)
        } catch (e: HttpError) {
            users.remove(u.id)
            throw err(500, "unexpected_failure", "Database error saving new user")
        }
        return u
    }

    private fun sendCode(type: String, u: User) {
        val code = "%06d".format(random.nextInt(1_000_000))
        codes["$type:${u.email}"] = Code(code, epoch() + TTL)
        lastCodes[u.email] = code
        if (type == "signup") u.confirmationSentAt = now() else u.recoverySentAt = now()
    }

    private fun verify(email: String?, type: String?, token: String?): Reply {
        val kinds = when (type) {
            "signup" -> listOf("signup")
            "recovery" -> listOf("recovery")
            "email", "magiclink" -> listOf("signup", "recovery")
            else -> throw err(400, "validation_failed", "Verify requires a verification type")
        }
        val u = byEmail(email)
        val kind = kinds.firstOrNull { k -> codes["$k:$email"]?.let { it.value == token && it.exp >= epoch() } == true }
        if (u == null || kind == null) throw err(403, "otp_expired", "Token has expired or is invalid")
        codes.remove("$kind:$email")
        if (u.confirmedAt == null) u.confirmedAt = now()
        return session(u)
    }

    private fun session(u: User, sid: String = uuid()): Reply {
        u.lastSignInAt = now()
        val exp = epoch() + TTL
        val claims = obj("sub" to u.id, "email" to u.email, "aud" to "authenticated", "role" to "authenticated",
            "exp" to exp, "iat" to exp - TTL, "session_id" to sid)
        // The third segment is random bytes, not an HS256 signature, so unlike GoTrue's tokens
        // these verify against no JWT secret; only a lookup in this stub's access map recognizes
        // them.
        val jwt = b64("""{"alg":"HS256","typ":"JWT"}""") + "." + b64(claims.toString()) + "." + randomToken()
        val rt = randomToken()
        access[jwt] = Token(u.id, sid, exp)
        refresh[rt] = Token(u.id, sid, 0)
        return Reply(200, obj("access_token" to jwt, "token_type" to "bearer", "expires_in" to TTL, "expires_at" to exp,
            "refresh_token" to rt, "user" to userJson(u)).toString())
    }

    private fun userJson(u: User) = obj(
        "id" to u.id, "aud" to "authenticated", "role" to "authenticated", "email" to u.email, "phone" to "",
        "email_confirmed_at" to u.confirmedAt, "confirmed_at" to u.confirmedAt,
        "confirmation_sent_at" to u.confirmationSentAt, "recovery_sent_at" to u.recoverySentAt,
        "last_sign_in_at" to u.lastSignInAt,
        "app_metadata" to obj("provider" to u.providers.firstOrNull(), "providers" to u.providers),
        "user_metadata" to u.meta,
        "identities" to u.providers.map { p ->
            obj("identity_id" to "${u.id}-$p", "id" to u.id, "user_id" to u.id, "provider" to p, "email" to u.email,
                "identity_data" to obj("sub" to u.id, "email" to u.email, "email_verified" to (u.confirmedAt != null)),
                "last_sign_in_at" to u.lastSignInAt, "created_at" to u.createdAt, "updated_at" to u.updatedAt)
        },
        "created_at" to u.createdAt, "updated_at" to u.updatedAt, "is_anonymous" to false,
    )
}
