/*
 * Draws the notification settings as a scrolling column of switch rows, each drawn by
 * SettingSwitchRow. The screen holds no state of its own: each switch shows a value read from
 * NotificationSettingsState and reports a toggle through a callback. The caller must therefore
 * update settings for a switch to change. The master and banner switches come first, followed by
 * one row for each NotificationSetting entry in enum order.
 */
package com.torrador.app.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.notifications.NotificationSetting
import com.torrador.app.notifications.NotificationSettingsState
import com.torrador.app.ui.components.AppSwitch

/**
 * Notification settings: the master switch, in-app banners, and one switch per category. Each
 * switch keeps its own value; the master switch silences the categories without changing them.
 */
@Composable
fun NotificationSettingsScreen(
    settings: NotificationSettingsState,
    onAllEnabledChange: (Boolean) -> Unit,
    onBannersEnabledChange: (Boolean) -> Unit,
    onSettingChange: (NotificationSetting, Boolean) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val icons = `ComposableSingletons$NotificationSettingsScreenKt`
    // The whole column scrolls, so every row stays reachable on a short screen whatever the number
    // of categories.
    Column(modifier.background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState())) {
        Row(Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // onBack is passed straight through; this screen does no navigation itself.
            IconButton(onClick = onBack, content = icons.`lambda$273013932`)
            Text(
                "Notification settings",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
        // The master row shows settings.allEnabled only. The category rows below read
        // isEnabled(setting), so whether they reflect the master switch depends on
        // NotificationSettingsState.
        SettingSwitchRow(icons.`lambda$-49187467`, "All notifications", "Turn every kind of notification on or off.",
            settings.allEnabled, onAllEnabledChange)
        SettingSwitchRow(icons.`lambda$826976930`, "In-app banners", "Show a banner at the top when one arrives.",
            settings.bannersEnabled, onBannersEnabledChange)
        // The icon is chosen by a when with no else branch, so adding a NotificationSetting entry
        // requires an icon here before the when compiles again.
        NotificationSetting.entries.forEach { setting ->
            val icon = when (setting) {
                NotificationSetting.FOLLOWS -> icons.`lambda$-1299218185`
                NotificationSetting.LIKES -> icons.`lambda$2017518254`
                NotificationSetting.COMMENTS -> icons.`lambda$1745081967`
                NotificationSetting.MILESTONES -> icons.`lambda$1472645680`
            }
            // The trailing lambda captures the setting, turning the row's one-Boolean callback
            // into onSettingChange(setting, value).
            SettingSwitchRow(icon, setting.label, setting.description, settings.isEnabled(setting)) { onSettingChange(setting, it) }
        }
    }
}

/**
 * One row: an icon, a title over a description, and a switch at the end. The icon content receives
 * its colour and a 20 dp size modifier from here, so all rows share the same muted tint and size.
 */
@Composable
private fun SettingSwitchRow(
    icon: @Composable (Color, Modifier) -> Unit,
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(20.dp))
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text all the leftover width, which keeps the switch at the right
        // edge however long the title or description is.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
            Text(description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.width(12.dp))
        // The switch is controlled: it shows checked and only reports a change, leaving the new
        // value to the caller.
        AppSwitch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
