/*
 * Renders an editor card for the user's profile handle, fed by ProfileHandleStore's info and
 * missing flows and by local draft, status, saving and saveError state. A keyed effect reruns the
 * remote availability check whenever the normalised draft or the loaded handle changes. The status
 * row picks its text from status first, then saveError, then the loaded handle. When the row is
 * idle, tapping it copies the full link. A save sends the normalised draft to a second remote
 * procedure, then tells the store and reloads it.
 */
package com.torrador.app.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.social.BlockNotices
import com.torrador.app.ui.components.FormTextField
import com.torrador.app.ui.theme.AppShapes
import io.github.jan.supabase.postgrest.postgrest
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

// Formats an ISO offset timestamp as e.g. "3 Mar" in the local zone; "" when it can't be parsed.
private fun shortDate(iso: String): String = runCatching {
    // The instant is formatted through a formatter with an explicit system zone, because a pattern
    // with day and month fields cannot be applied to a bare Instant.
    OffsetDateTime.parse(iso).toInstant()
        .let { DateTimeFormatter.ofPattern("d MMM").withZone(ZoneId.systemDefault()).format(it) }
}.getOrDefault("")

/**
 * Editor for the profile's short link handle. Checks availability with the handle_status RPC while
 * a new handle is typed and saves it with the set_my_handle RPC.
 */
@Composable
fun ProfileLinkCard(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val info by ProfileHandleStore.info.collectAsState()
    val missing by ProfileHandleStore.missing.collectAsState()

    // Keyed on Unit, so the store load starts once when the card enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) { ProfileHandleStore.load() }

    // The initial value comes from whatever info holds at first composition, which is an empty
    // draft if nothing has loaded yet. The effect below fills it in later.
    var draft by remember { mutableStateOf(info?.handle ?: "") }
    // null → idle, "checking", "ok", "taken", "reserved", "invalid"
    var status by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf<String?>(null) }

    // Seed the draft once the remote handle lands.
    LaunchedEffect(info?.handle) {
        // A handle change that arrives while a save is in flight leaves the draft alone. The
        // success branch of the save sets the draft itself.
        if (!saving) info?.handle?.let { draft = it }
    }

    // Nothing to show when the store reports the handle as missing.
    if (missing) return

    val current = info?.handle
    // This is null both when nextChangeAt is absent and when shortDate cannot parse it and returns
    // a blank string. A non-null label disables the text field and switches the helper text to the
    // cooldown wording.
    val cooldownLabel = info?.nextChangeAt?.let { shortDate(it) }?.takeIf { it.isNotBlank() }
    // Both the availability check and the save use this normalised form, so a draft of " My-Name "
    // is checked and sent as "my-name".
    val clean = draft.trim().lowercase()

    // Debounced live availability check. Only when a genuine rename is typed.
    LaunchedEffect(clean, current) {
        // Clearing the error on every key change means a failed save's message disappears as soon
        // as the user edits.
        saveError = null
        val base = current
        // No check runs until a handle is loaded. None runs when the normalised draft equals it
        // either, and the null status brings back the copy label.
        if (base == null || clean == base) { status = null; return@LaunchedEffect }
        val charsetOk = clean.matches(Regex(""))
        // Text rejected by the pattern checks is marked invalid straight away, with no network
        // call.
        if (!charsetOk || Regex("").containsMatchIn(clean)) { status = "invalid"; return@LaunchedEffect }
        status = "checking"
        // When clean changes, LaunchedEffect cancels the previous coroutine during this delay.
        // Typing several characters within 350 ms therefore results in one remote call, made for
        // the last value.
        delay(350)
        // The server's returned text becomes the status and is matched against the labels below. A
        // failed call yields null, which shows the idle label rather than an error.
        status = runCatching {
            SupabaseModule.client.postgrest.rpc(
                "handle_status",
                buildJsonObject { put("p_handle", JsonPrimitive(clean)) },
            ).data.trim(*charArrayOf())
        }.getOrNull()
    }

    Column(modifier.fillMaxWidth()) {
        Text(
            "Profile link", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = if (cooldownLabel != null) "Your page's short address. You can change it again on $cooldownLabel."
            else "Your page's short address. You can change it once every 14 days, and the old one keeps working for 90 days.",
            modifier = Modifier.padding(top = 2.dp, bottom = 10.dp),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("soundhall.example/", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(4.dp))
            FormTextField(
                value = draft,
                onValueChange = { draft = it.lowercase().replace(Regex(""), "-").take(30) },
                placeholder = if (current == null) "" else "your-name",
                modifier = Modifier.weight(1f),
                enabled = !saving && current != null && cooldownLabel == null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done,
                ),
            )
        }

        // Status line and save button.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp).padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            val st = status
            // The order of branches sets precedence: any status hides saveError. The save failure
            // path clears status so its message can show.
            val (label, tone) = when {
                st == "checking" -> "Checking…" to MaterialTheme.colorScheme.onSurfaceVariant
                st == "ok" -> "Available" to Color(0xFF39B36AL)
                st == "taken" -> "Taken. Try another." to MaterialTheme.colorScheme.primary
                st == "reserved" -> "Used by Soundhall itself. Try another." to MaterialTheme.colorScheme.primary
                st == "invalid" -> "3 to 30 lowercase letters, numbers, - or _" to MaterialTheme.colorScheme.primary
                saveError != null -> saveError!! to MaterialTheme.colorScheme.primary
                current == null -> "Loading your link…" to MaterialTheme.colorScheme.onSurfaceVariant
                else -> "Tap to copy soundhall.example/$current" to MaterialTheme.colorScheme.onSurfaceVariant
            }
            Text(
                label, style = MaterialTheme.typography.labelMedium, color = tone,
                modifier = Modifier.weight(1f).then(
                    if (st == null && saveError == null && current != null) Modifier.clickable {
                        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.setPrimaryClip(ClipData.newPlainText("Profile link", "https://soundhall.example/$current"))
                        BlockNotices.show("Link copied")
                    } else Modifier,
                ),
            )
            // The save button appears only for a real rename of the normalised text, so
            // differences in case or surrounding spaces alone do not show it.
            if (current != null && clean != current) {
                Spacer(Modifier.width(10.dp))
                Button(
                    onClick = {
                        saving = true
                        scope.launch {
                            runCatching {
                                SupabaseModule.client.postgrest.rpc(
                                    "set_my_handle",
                                    buildJsonObject { put("p_handle", JsonPrimitive(clean)) },
                                ).data.trim(*charArrayOf())
                            }.onSuccess {
                                // The draft takes the value returned by the server rather than
                                // what was typed, and the status returns to idle.
                                draft = it; status = null
                                ProfileHandleStore.saved(it)
                                // Reload the handle info after saving.
                                ProfileHandleStore.load()
                                BlockNotices.show("Profile link saved")
                            }.onFailure {
                                // Failures are turned into a user-facing message, with a fixed
                                // fallback sentence passed in.
                                saveError = ErrorMessages.friendly(it, "Couldn't save that link.")
                                status = null
                            }
                            // This sits outside runCatching, so it runs after both the success and
                            // the failure branch.
                            saving = false
                        }
                    },
                    enabled = status == "" && !saving,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White),
                    shape = AppShapes.button,
                    modifier = Modifier.height(36.dp),
                ) { Text(if (saving) "Saving…" else "Save link", style = MaterialTheme.typography.labelLarge) }
            }
        }
    }
}
