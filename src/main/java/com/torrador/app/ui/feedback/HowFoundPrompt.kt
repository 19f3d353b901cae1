/*
 * Shows a signed-in user a one-time dialog asking how they found the app, and stores the answer in
 * a remote table through the shared Supabase client. HowFoundPrompt counts opens in private
 * SharedPreferences. Once the threshold is reached it waits, then checks the table for an existing
 * row for the user, and either marks the install done or opens the dialog. Its remembered states
 * for selection, free text, sending, thanks and visibility are handed to finishPrompt. That
 * function inserts the row, sets the done flag and closes the dialog, showing ThanksContent first
 * only for a real answer.
 */
package com.torrador.app.ui.feedback

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.components.FormTextField
import com.torrador.app.ui.theme.AppShapes
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Preferences file holding both the open counter and the done flag; finishPrompt writes the same
 * flag here, so both sites must use these names.
 */
private const val PREFS = "how_found"
private const val KEY_OPENS = "opens"
private const val KEY_DONE = "done"
/**
 * Read to test whether the user already answered, and written with answers and skips, matched on
 * the user_id column.
 */
private const val TABLE = "how_found"
// Ask from the second open, after a short delay so it never lands on first contact.
private const val ASK_FROM_OPEN = 2
/**
 * If the composable leaves composition or userId changes during this wait, LaunchedEffect cancels
 * it and nothing is asked on that open.
 */
private const val ASK_DELAY_MS = 6_000L

// Stored key to shown label.
private val SOURCES = listOf(
    "instagram" to "Instagram",
    "tiktok" to "TikTok",
    "youtube" to "YouTube",
    "friend" to "A friend",
    "artist" to "An artist I like",
    "search" to "Google / search",
    "other" to "Somewhere else",
)

private val SheetShape = RoundedCornerShape(14.dp)

/**
 * Renders nothing until the effect decides to ask. Pass null while no user is signed in, and opens
 * are neither counted nor asked about.
 */
@Composable
fun HowFoundPrompt(userId: String?) {
    val context = LocalContext.current.applicationContext
    val showSheet = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<String?>(null) }
    val otherText = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val thanks = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Count opens on this install; from the second open, after a short delay, check whether the
    // user already answered and only ask if not.
    LaunchedEffect(userId) {
        // Opens before sign-in are not counted, so they do not bring the prompt closer.
        userId ?: return@LaunchedEffect
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Once the flag is set by a found row, an answer or a skip, this install is never asked
        // again and opens stop being counted.
        if (prefs.getBoolean(KEY_DONE, false)) return@LaunchedEffect
        // The counter is bumped before the threshold test, on each run of this effect. With
        // ASK_FROM_OPEN = 2, the first run stores 1 and returns, and the second stores 2 and goes
        // on.
        val opens = prefs.getInt(KEY_OPENS, 0) + 1
        prefs.edit().putInt(KEY_OPENS, opens).apply()
        if (opens < ASK_FROM_OPEN) return@LaunchedEffect
        delay(ASK_DELAY_MS)
        // Only user_id is selected with limit 1, so at most one row is read just to test
        // existence. runCatching turns a network or decoding failure into null.
        val answered = runCatching {
            SupabaseModule.client.from(TABLE)
                .select(columns = Columns.list("user_id")) {
                    filter { eq("user_id", userId) }
                    limit(1)
                }
                .decodeList<IdRow>()
                .isNotEmpty()
        }.getOrNull() ?: return@LaunchedEffect // query failed: leave it, try again on a later open

        // A row already present, say from another install, sets the flag locally so later opens
        // skip the query entirely.
        if (answered) {
            prefs.edit().putBoolean(KEY_DONE, true).apply()
        } else {
            showSheet.value = true
        }
    }

    // The effect above is always registered. This return keeps the dialog out while hidden or
    // signed out, and smart-casts userId to non-null for the finishPrompt calls below.
    if (!showSheet.value || userId == null) return

    // The question sits centered in a rounded card that fades, slides and scales in. Tapping
    // outside does not dismiss it; a back press counts as a skip.
    Dialog(
        onDismissRequest = {
            finishPrompt(scope, sending, context, userId, thanks, showSheet, "skipped", null)
        },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        // Remembered inside the dialog content, so each time the dialog is shown the entry
        // animation runs again from 0 to 1 over 200 ms.
        val open = remember { Animatable(0f) }
        LaunchedEffect(Unit) { open.animateTo(1f, tween(durationMillis = 200, easing = FastOutSlowInEasing)) }
        Box(
            Modifier
                .fillMaxSize()
                .imePadding()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            val contentInteraction = remember { MutableInteractionSource() } // swallow taps on the card
            Column(
                Modifier
                    .fillMaxWidth()
                    .graphicsLayer {
                        // At progress 0 the card sits 20 dp lower, at 96% scale and fully
                        // transparent. At 0.5 it is 10 dp lower, at 0.98 scale and half opaque,
                        // and all three reach rest at 1. Reading open.value inside graphicsLayer
                        // updates only the layer each frame, without recomposing the content.
                        translationY = (1f - open.value) * 20.dp.toPx()
                        val s = 0.96f + 0.04f * open.value
                        scaleX = s
                        scaleY = s
                        alpha = open.value
                    }
                    .clip(SheetShape)
                    .background(MaterialTheme.colorScheme.surface)
                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f), SheetShape)
                    .clickable(interactionSource = contentInteraction, indication = null) {}
                    .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 12.dp),
            ) {
                // Once finishPrompt sets thanks, the question is replaced in the same card until
                // showSheet closes the dialog.
                if (thanks.value) {
                    ThanksContent()
                } else {
                    Text(
                        "Quick question",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "How did you find Torrador?",
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "One tap. It helps us reach more people like you.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(16.dp))

                    // Chips wrap to new rows as width runs out. Only one key is held in selected,
                    // so tapping another chip replaces the choice.
                    androidx.compose.foundation.layout.FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        SOURCES.forEach { (key, label) ->
                            ChoiceChip(label = label, selected = selected.value == key, onClick = { selected.value = key })
                        }
                    }

                    // The text field appears only for "other". Its text survives switching away
                    // and back, but it is sent only when "other" is the final choice.
                    if (selected.value == "other") {
                        Spacer(Modifier.height(12.dp))
                        // Input longer than 80 characters is dropped rather than truncated, so a
                        // paste that would make 81 leaves the old text in place.
                        FormTextField(value = otherText.value, onValueChange = { if (it.length <= 80) otherText.value = it }, label = "Where? (optional)")
                    }

                    Spacer(Modifier.height(18.dp))
                    // Disabled until a chip is picked and while an insert runs; the null check in
                    // onClick guards the same case.
                    Button(
                        onClick = {
                            val choice = selected.value ?: return@Button
                            finishPrompt(scope, sending, context, userId, thanks, showSheet, choice, if (choice == "other") otherText.value else null)
                        },
                        enabled = selected.value != null && !sending.value,
                        modifier = Modifier.fillMaxWidth().height(46.dp),
                        shape = AppShapes.button,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White),
                    ) { Text("Send", fontWeight = FontWeight.SemiBold) }

                    // Skip also inserts a "skipped" row and sets the done flag, so it ends the
                    // asking just as an answer does, but without the thanks view.
                    TextButton(
                        onClick = {
                            finishPrompt(scope, sending, context, userId, thanks, showSheet, "skipped", null)
                        },
                        enabled = !sending.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Skip", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

// Record the answer (or a skip), stop asking on this install, show the quick thanks, then close.
// Best effort end to end: a failed insert still closes the prompt and stops the re-asking.
private fun finishPrompt(
    scope: kotlinx.coroutines.CoroutineScope,
    sending: androidx.compose.runtime.MutableState<Boolean>,
    context: Context,
    userId: String,
    thanks: androidx.compose.runtime.MutableState<Boolean>,
    showSheet: androidx.compose.runtime.MutableState<Boolean>,
    source: String,
    other: String?,
) {
    // Repeat taps, or a back press while a send is running, do nothing; the buttons are also
    // disabled on this flag.
    if (sending.value) return
    sending.value = true
    scope.launch {
        runCatching {
            // A whitespace-only detail becomes null and is stored as no detail. A 100-character
            // entry is trimmed first, then cut to 80.
            val clean = other?.trim()?.take(80)?.takeIf { it.isNotBlank() }
            SupabaseModule.client.from(TABLE).insert(
                listOf(HowFoundRow(userId = userId, source = source, detail = clean)),
            )
        } // best effort, see above
        // Written after the insert attempt whatever its outcome, so a failed insert never brings
        // the prompt back on this install.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DONE, true).apply()
        sending.value = false
        // A skip closes the dialog at once. An answer keeps the thanks view up for 1.4 s before
        // closing.
        if (source != "skipped") {
            thanks.value = true
            delay(1_400L)
        }
        // Closing only flips this state; HowFoundPrompt then returns early on recomposition and
        // the dialog leaves composition.
        showSheet.value = false
    }
}

// The thanks beat after a real answer: a springy primary check and a line, on the same surface
// as the question. The check pops from 0.4 to full size.
@Composable
private fun ThanksContent() {
    // Starting at 0.4 rather than 0 keeps the circle visible from the first frame, and the
    // medium-bouncy spring overshoots past full size before settling.
    val pop = remember { Animatable(0.4f) }
    LaunchedEffect(Unit) { pop.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow)) }
    Column(Modifier.fillMaxWidth().padding(vertical = 18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(54.dp).graphicsLayer { scaleX = pop.value; scaleY = pop.value }.clip(CircleShape).background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            // The check has no content description, so the text below carries the meaning for
            // screen readers.
            Icon(Icons.Filled.Check, null, Modifier.size(28.dp), tint = androidx.compose.ui.graphics.Color.White)
        }
        Spacer(Modifier.height(14.dp))
        Text("Thanks for telling us", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        Text("Enjoy the music.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 2.dp))
    }
}
