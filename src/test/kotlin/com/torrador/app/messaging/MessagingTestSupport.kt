package com.torrador.app.messaging

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.signedInAccount
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth

/** Signs [email] up and in (its profile's username is the address's local part); returns its user id. */
fun account(email: String): String {
    signedInAccount(email)
    return SupabaseModule.client.auth.currentUserOrNull()!!.id
}

/** The conversation between [a] and [b], stored as the server keeps it; [requestedBy] opened it. */
fun conversation(a: String, b: String, requestedBy: String = a, accepted: Boolean = true): String {
    val (low, high) = if (a < b) a to b else b to a
    return Db.insert(
        "conversations",
        obj("user_low" to low, "user_high" to high, "requested_by" to requestedBy, "accepted" to accepted),
        requestedBy,
    )!!["id"].text!!
}

/** A text message from [from] in [conversationId], written as the other device would; returns its id. */
fun say(from: String, conversationId: String, body: String): String =
    Db.insert("messages", obj("conversation_id" to conversationId, "sender_id" to from, "body" to body), from)!!["id"].text!!

/** The messages of [conversationId] as stored. */
fun storedMessages(conversationId: String) = Db.rows("messages").filter { it["conversation_id"].text == conversationId }
