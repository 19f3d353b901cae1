/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into either a
 * MessagingStyle chat notification or a single activity notification. onNewToken hands refreshed
 * tokens to PushRegistrar for the signed-in user. For a message push, onMessageReceived appends a
 * Line to the per-conversation history, and showChat then rebuilds the whole thread from that
 * history, along with the titles and avatars cached beside it. Other kinds go to showActivity,
 * which posts one notification per tag. The caches live in the companion object, so every call in
 * the process shares them and they vanish when the process dies.
 */
package com.torrador.app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.torrador.app.MainActivity
import com.torrador.app.R
import com.torrador.app.data.remote.SupabaseModule
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.github.jan.supabase.auth.auth
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

class TorradorPushService : FirebaseMessagingService() {

    /**
     * FCM calls this with a fresh token. The token is synced only when Supabase reports a
     * signed-in user; with no session, nothing is sent.
     */
    override fun onNewToken(token: String) {
        // Register the new token for the signed-in user, if any.
        SupabaseModule.client.auth.currentUserOrNull()?.id?.let { uid ->
            PushRegistrar.sync(this, uid, token)
        }
    }

    /**
     * Reads the data payload {title, body, tag, kind, target, targetId, sender, avatar, account, at}
     * and builds either a MessagingStyle chat notification (inline reply, mark-as-read, the person's
     * avatar) or a plain activity notification.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val d = message.data
        // Only the data map is read. A push without a "title" entry is dropped before any channel,
        // avatar or notification work.
        val title = d["title"] ?: return
        val body = d["body"].orEmpty()
        val kind = d["kind"].orEmpty()
        val targetId = d["targetId"].orEmpty()
        // Don't buzz for a message while its conversation is open.
        if (kind == "message" && ChatPresence.inForeground && ChatPresence.openConversationId == targetId) return

        val ctx: Context = this
        // Runs before every notification so the channel exists when the notification is posted.
        // Re-creating a channel that already exists only refreshes its name and description.
        ensureChannels(ctx)
        // This can block on a network fetch of up to two 4-second timeouts, unless the URL is
        // already cached.
        var avatar = loadAvatar(d["avatar"])
        // An absent or blank "sender" falls back to the title, so sender is never blank unless the
        // title is too.
        val sender = d["sender"].orEmpty().ifBlank { title }

        if (kind == "message" && targetId.isNotBlank()) {
            // getOrPut creates the thread on the first message for this conversation; later pushes
            // with the same targetId append to the same list.
            val lines = history.getOrPut(targetId) { mutableListOf() }
            // The "at" value is taken as epoch milliseconds. When it is missing or not a number,
            // the arrival time is used instead.
            lines += Line(sender, body, d["at"]?.toLongOrNull() ?: System.currentTimeMillis(), mine = false)
            // Keeps only the newest eight lines: a ninth message removes the oldest line at index
            // 0.
            while (lines.size > 8) lines.removeAt(0)
            // The remembered avatar is replaced only when this push brings one, so an avatar-less
            // push reuses the last known picture.
            avatar?.let { chatAvatars[targetId] = it }
            showChat(ctx, targetId, title, d["account"].orEmpty(), avatar)
        } else {
            // No avatar sent? Fall back to a letter-avatar for pushes about a person.
            if (avatar == null && kind in PEOPLE_KINDS && d["sender"].orEmpty().isNotBlank()) avatar = letterAvatar(sender)
            // Reached for non-message kinds, and also for message pushes with a blank targetId;
            // those go to showActivity on the messages channel.
            showActivity(ctx, d, title, body, kind, avatar)
        }
    }

    companion object {
        const val CH_MESSAGES = "messages"
        const val CH_ACTIVITY = "activity"
        const val CH_RELEASES = "releases"
        const val CH_ACCOUNT = "account"

        const val ACTION_REPLY = "com.torrador.app.push.REPLY"
        const val ACTION_READ = "com.torrador.app.push.READ"

        const val KEY_REPLY = "reply_text"
        const val EXTRA_CONVERSATION = "conversation_id"

        /**
         * mine marks lines the user sent. They are never added by this class's own message path,
         * but showChat attributes them to the user.
         */
        data class Line(val sender: String, val text: String, val at: Long, val mine: Boolean)

        /** Per-conversation message history, so each new message body is added to the same chat thread. */
        val history = ConcurrentHashMap<String, MutableList<Line>>()
        /** Title/account per conversation; set on first sight and refreshed by pushes that carry an avatar. */
        private val titles = ConcurrentHashMap<String, Pair<String, String>>()
        /** The other person's avatar per conversation, reused when a push arrives without one. */
        private val chatAvatars = ConcurrentHashMap<String, IconCompat>()
        /** User-avatar bitmaps keyed by URL so we don't re-download one every notification. */
        private val avatars = ConcurrentHashMap<String, IconCompat>()

        /** Activity pushes that get a letter-avatar when the push doesn't carry a picture. */
        private val PEOPLE_KINDS = setOf("follow", "like", "comment_like", "comment", "reply")

        /** A colored circle with the handle's initial — the avatar-less fallback
         *  (white letter on a solid color). */
        fun letterAvatar(name: String): IconCompat {
            /**
             * Draws a 192-pixel square bitmap. The circle fills the whole square, so the corners
             * stay transparent.
             */
            val size = 192
            val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val c = Canvas(bmp)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val palette = intArrayOf(
                0xFFC4241C.toInt(), 0xFF3D5AFE.toInt(), 0xFF00897B.toInt(),
                0xFF8E24AA.toInt(), 0xFFEF6C00.toInt(), 0xFF546E7A.toInt(),
            )
            /**
             * Lowercasing gives the same colour to names that differ only in case. floorMod keeps
             * negative hash codes in range: a hash of -7 gives floorMod(-7, 6) = 5, the last
             * palette entry.
             */
            paint.color = palette[Math.floorMod(name.lowercase().hashCode(), palette.size)]
            c.drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.color = Color.WHITE
            paint.textSize = size * 0.46f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            paint.textAlign = Paint.Align.CENTER
            val letter = name.trim().trimStart('@').firstOrNull()?.uppercaseChar()?.toString() ?: "?"
            /**
             * ascent is negative, so subtracting (descent + ascent) / 2 moves the baseline down by
             * half the glyph height and centres the letter vertically.
             */
            c.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint)
            return IconCompat.createWithBitmap(bmp)
        }

        fun ensureChannels(ctx: Context) {
            // Channels exist only from Android O. On older versions the builders' setPriority
            // values decide how the notification alerts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val mgr = ctx.getSystemService(NotificationManager::class.java) ?: return
            val defs = listOf(
                NotificationChannel(CH_MESSAGES, "Messages", NotificationManager.IMPORTANCE_HIGH)
                    .apply { description = "New messages and message requests" },
                NotificationChannel(CH_ACTIVITY, "Follows, likes and comments", NotificationManager.IMPORTANCE_DEFAULT)
                    .apply { description = "When people follow you or react to your music" },
                NotificationChannel(CH_RELEASES, "Releases and milestones", NotificationManager.IMPORTANCE_DEFAULT)
                    .apply { description = "Pre-saved records coming out, and your songs' milestones" },
                NotificationChannel(CH_ACCOUNT, "Account notices", NotificationManager.IMPORTANCE_HIGH)
                    .apply { description = "Takedowns and other notices about your account" },
            )
            for (c in defs) mgr.createNotificationChannel(c)
        }

        /** The notification channel for a push kind. */
        fun channelFor(kind: String): String = when (kind) {
            "message" -> CH_MESSAGES
            "takedown", "restored", "dispute_declined" -> CH_ACCOUNT
            "release_live", "milestone" -> CH_RELEASES
            else -> CH_ACTIVITY
        }

        /** A deep-link back into the app via the push_target/push_target_id extras. */
        private fun openIntent(ctx: Context, target: String, targetId: String, requestCode: Int): PendingIntent {
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top gets the push_target
            // extras through onNewIntent instead of a second copy being stacked.
            val open = Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("push_target", target)
                .putExtra("push_target_id", targetId)
            // Extras don't make PendingIntents distinct, so requestCode does. Two notifications
            // with the same code share one PendingIntent, and UPDATE_CURRENT rewrites its extras
            // to the latest target.
            return PendingIntent.getActivity(
                ctx, requestCode, open,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        fun loadAvatar(url: String?): IconCompat? {
            // Null or blank URLs give no avatar. Cached icons return at once; failures are not
            // cached, so a failing URL is fetched again on every push.
            if (url.isNullOrBlank()) return null
            avatars[url]?.let { return it }
            return try {
                val conn = URL(url).openConnection().apply {
                    connectTimeout = 4000
                    readTimeout = 4000
                }
                // decodeStream returns null for data it can't decode. That ends here without
                // caching anything.
                val src = conn.getInputStream().use { BitmapFactory.decodeStream(it) } ?: return null
                // Crop to a center-fill circle so the notification shows a flush round avatar.
                val size = 192
                val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val c = Canvas(out)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                // The opaque circle drawn first acts as a mask. SRC_IN then keeps the photo's
                // pixels only where the circle was painted.
                c.drawCircle(size / 2f, size / 2f, size / 2f, paint)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                // Center-fill scaling makes the shorter side exactly 192. For a 400×300 image,
                // scale = max(0.48, 0.64) = 0.64, giving 256×192 placed at x = -32, so 32 pixels
                // are cropped from each side.
                val scale = maxOf(size / src.width.toFloat(), size / src.height.toFloat())
                val w = src.width * scale
                val h = src.height * scale
                c.drawBitmap(src, null, RectF((size - w) / 2f, (size - h) / 2f, (size + w) / 2f, (size + h) / 2f), paint)
                src.recycle()
                IconCompat.createWithBitmap(out).also { avatars[url] = it }
            } catch (e: Throwable) {
                null
            }
        }

        fun showChat(ctx: Context, conversationId: String, title: String, account: String, avatar: IconCompat?) {
            // toList takes a snapshot, so appends from another thread can't disturb the loop
            // below. With no lines, nothing is posted.
            val lines = history[conversationId]?.toList().orEmpty()
            if (lines.isEmpty()) return
            // The title and account are stored on first sight and overwritten only by pushes
            // carrying an avatar. Other pushes keep the stored pair.
            if (avatar != null || titles[conversationId] == null) titles[conversationId] = title to account
            val (sender, acct) = titles[conversationId] ?: (title to account)

            // The other person's avatar (monogram fallback) for this conversation's bubbles.
            val who = lines.lastOrNull { !it.mine }?.sender ?: sender
            // Icon precedence: the avatar passed in, then the conversation's remembered avatar,
            // then a letter avatar of the latest sender who isn't the user.
            val person = avatar ?: chatAvatars[conversationId] ?: letterAvatar(who)
            val themPerson = Person.Builder()
                .setName(who).setKey(conversationId).setIcon(person).build()
            val me = Person.Builder().setName("You").build()
            val style = NotificationCompat.MessagingStyle(me)
            // The conversation title is set only when the stored title starts with "Message
            // request".
            if (sender.startsWith("Message request")) style.setConversationTitle(sender)
            for (l in lines) {
                // A null person marks a message as sent by the user Person given to
                // MessagingStyle.
                style.addMessage(l.text, l.at, if (l.mine) null else themPerson)
            }

            // Register as a dynamic shortcut so the bubble keeps its avatar + contact identity.
            try {
                // The shortcut id "chat_<id>" must match setShortcutId below. Failures are
                // swallowed so the notification is still posted.
                val shortcut = ShortcutInfoCompat.Builder(ctx, "chat_$conversationId")
                    .setLongLived(true)
                    .setShortLabel(themPerson.name ?: "Chat")
                    .setPerson(themPerson)
                    .setIcon(person)
                    .setIntent(
                        Intent(ctx, MainActivity::class.java)
                            .setAction(Intent.ACTION_VIEW)
                            .putExtra("push_target", "chat")
                            .putExtra("push_target_id", conversationId)
                    )
                    .build()
                ShortcutManagerCompat.pushDynamicShortcut(ctx, shortcut)
            } catch (e: Throwable) {
            }

            // The reply broadcast uses stableId and mark-as-read uses stableId + 1, so the two
            // PendingIntents don't overwrite each other. The open intent also uses stableId, but
            // it is an activity PendingIntent, which is a separate kind.
            val stableId = conversationId.hashCode()
            val remoteInput = RemoteInput.Builder(KEY_REPLY).setLabel("Reply").build()
            // The reply PendingIntent is mutable because the system must add the typed RemoteInput
            // text to the intent it delivers.
            val replyPi = PendingIntent.getBroadcast(
                ctx, stableId,
                Intent(ctx, PushActionReceiver::class.java).setAction(ACTION_REPLY).putExtra(EXTRA_CONVERSATION, conversationId),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val readPi = PendingIntent.getBroadcast(
                ctx, stableId + 1,
                Intent(ctx, PushActionReceiver::class.java).setAction(ACTION_READ).putExtra(EXTRA_CONVERSATION, conversationId),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // Open the chat in-app.
            val open = openIntent(ctx, "chat", conversationId, stableId)

            val builder = NotificationCompat.Builder(ctx, CH_MESSAGES)
                .setSmallIcon(R.drawable.ic_torrador_notification)
                .setColor(0xFFC4241C.toInt())
                .setStyle(style)
                .setShortcutId("chat_$conversationId")
                .apply { if (acct.isNotBlank()) setSubText(acct) }
                .setLargeIcon(person.toIcon(ctx).loadDrawable(ctx)?.let { (it as? BitmapDrawable)?.bitmap })
                .setContentIntent(open)
                .addAction(
                    NotificationCompat.Action.Builder(0, "Reply", replyPi)
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true) // inline smart-replies
                        .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                        .setShowsUserInterface(false)
                        .build()
                )
                .addAction(
                    NotificationCompat.Action.Builder(0, "Mark as read", readPi)
                        .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
                        .setShowsUserInterface(false)
                        .build()
                )
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                // Don't re-alert when the newest line is the user's own.
                .setOnlyAlertOnce(lines.lastOrNull()?.mine == true)
                .setAutoCancel(true)
            val notification = builder.build()

            runCatching {
                // Tag "chat:<id>" with id 0 means each conversation replaces its own notification.
                // runCatching drops errors such as a denied notification permission.
                NotificationManagerCompat.from(ctx).notify("chat:$conversationId", 0, notification)
            }
        }

        private fun showActivity(ctx: Context, d: Map<String, String>, title: String, body: String, kind: String, avatar: IconCompat?) {
            // The tag, or the kind when there is no tag, is both the notification tag and the seed
            // of the request code. Pushes sharing it replace one another.
            val id = d["tag"] ?: kind
            val builder = NotificationCompat.Builder(ctx, channelFor(kind))
                .setSmallIcon(R.drawable.ic_torrador_notification)
                .setColor(0xFFC4241C.toInt())
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body)) // full text when expanded
                .apply { d["account"]?.takeIf { it.isNotBlank() }?.let { setSubText(it) } }
                .apply { if (avatar != null) setLargeIcon(avatar.toIcon(ctx).loadDrawable(ctx)?.let { (it as? BitmapDrawable)?.bitmap }) }
                .setAutoCancel(true)
                .setContentIntent(openIntent(ctx, d["target"].orEmpty(), d["targetId"].orEmpty(), id.hashCode()))
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Only the first notification for this tag alerts; later ones update silently in place.
                .setOnlyAlertOnce(true)
            val notification = builder.build()

            runCatching {
                // Posting is again wrapped in runCatching, so a failed notify never crashes
                // message handling.
                NotificationManagerCompat.from(ctx).notify(id, 0, notification)
            }
        }
    }
}
