/*
 * Renders help as one lazy list: a back row, a masthead, a search field, section chips while
 * nothing is typed, and then the matching topics. Three remembered values drive it: the query
 * text, the chosen section (null means all) and the question of the open topic. On each
 * recomposition the fixed topic list is filtered again by section and by the trimmed query, so
 * typing or tapping a chip rebuilds the rows at once. HelpMasthead draws the title with the
 * support email, and TopicRow draws one question whose answer shows while it is open.
 */
package com.torrador.app.ui.help

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.Support
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.theme.rememberDisplayFamily

/** The help topics, each answered from what the app's own screens say. */
private val TOPICS = listOf(
    HelpTopic(
        "How do I change my password?",
        "Open Settings and tap Change password. We'll email you a code to confirm it is you.",
        HelpSection.ACCOUNT,
    ),
    HelpTopic(
        "How do I delete my account?",
        "Open Settings and tap Delete account. It removes your account and everything on it, after a code we email you.",
        HelpSection.ACCOUNT,
    ),
    HelpTopic(
        "What does Autoplay do?",
        "When it is on, similar music plays when your queue ends. Turn it off in Settings to stop at the end of your queue.",
        HelpSection.LISTENING,
    ),
    HelpTopic(
        "How do I block someone?",
        "Blocked accounts can't message, follow or comment on you. Settings, Blocked accounts lists them, and unblocks them too.",
        HelpSection.SAFETY,
    ),
    HelpTopic("My account was restricted", Support.APPEAL, HelpSection.SAFETY),
)

/** Help: a search over the topics, the sections to browse, and the topics (one open at a time). */
@Composable
fun HelpScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Holds the query exactly as typed. It is trimmed before filtering, so a query of only spaces
    // counts as no search.
    val query = remember { mutableStateOf("") }
    val section = remember { mutableStateOf<HelpSection?>(null) }
    // Holds the question of the open topic, or null when none is open. Because this is a single
    // value, at most one topic can be open at a time.
    val openTopic = remember { mutableStateOf<String?>(null) }
    val words = query.value.trim()
    // A topic passes when no section is chosen or it belongs to the chosen one, and also, when
    // there are words, its question or answer contains them in any case. Example: "  code " trims
    // to "code". It matches the password and delete-account answers, which both mention a code.
    // With LISTENING chosen, neither of them passes.
    val topics = TOPICS.filter { topic ->
        (section.value == null || topic.section == section.value) &&
            (words.isEmpty() || topic.question.contains(words, true) || topic.answer.contains(words, true))
    }
    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(Modifier.padding(start = 4.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ComposableSingletonsHelpScreenKt.lambda1019013474)
            }
        }
        item(content = ComposableSingletonsHelpScreenKt.lambda1154607727)
        item {
            AppSearchField(
                query = query.value,
                onQueryChange = { query.value = it },
                placeholder = "Search help",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
        // The chips show only while the search is empty. A section chosen earlier still filters
        // the results after typing begins, even though its chip is then hidden.
        if (words.isEmpty()) {
            item {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                    ComposableSingletonsHelpScreenKt.lambda1991790068(this@item)
                    FlowRow(
                        Modifier.padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        HelpSection.entries.forEach { entry ->
                            ChoiceChip(
                                label = entry.label,
                                selected = section.value == entry,
                                onClick = { section.value = if (section.value == entry) null else entry },
                            )
                        }
                    }
                    // The blurb of the chosen section shows under the chips. Nothing shows here
                    // when no section is chosen.
                    section.value?.let {
                        Text(
                            it.blurb,
                            modifier = Modifier.padding(top = 8.dp),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
        // This extra item is added only when no topic passes the filter. The topic items below
        // then number zero.
        if (topics.isEmpty()) {
            item {
                Column(Modifier.padding(20.dp)) { ComposableSingletonsHelpScreenKt.lambda_1293486115(this@item) }
            }
        }
        // Built on every pass from this pass's filtered list and the shared open-topic state. It
        // is then called for each row by index.
        val content = TopicItemContent(topics, openTopic)
        // Rows are keyed by question text, so each question in TOPICS must stay distinct for the
        // keys to be unique.
        items(
            count = topics.size,
            key = ItemKeyLookup({ (it as HelpTopic).question }, topics),
            contentType = ItemContentTypeLookup(NoContentType, topics),
        ) { index -> content(this, index) }
    }
}

/** The heading at the top of help, with where to write when the topics don't answer it. */
@Composable
internal fun HelpMasthead() {
    Column(Modifier.padding(horizontal = 20.dp)) {
        Text(
            "Help & Support",
            fontFamily = rememberDisplayFamily(),
            fontWeight = FontWeight.Black,
            fontSize = 30.sp,
            letterSpacing = (-1).sp,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Text(
            "Still stuck? Email ${Support.EMAIL}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** One topic: its question, and its answer below while [open]; a tap toggles it. */
@Composable
internal fun TopicRow(topic: HelpTopic, open: Boolean, onToggle: () -> Unit) {
    // The whole padded column, question and answer together, is the tap target. Tapping an open
    // answer therefore closes the topic.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        Text(topic.question, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
        if (open) {
            Text(
                topic.answer,
                modifier = Modifier.padding(top = 6.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // The divider sits outside the clickable column. It is drawn after every topic and is not part
    // of the tap area.
    HorizontalDivider(Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
}
