package com.torrador.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Account popup menu — vertical list. A header row at the top shows the
 * signed-in username (small monospace) and dividers separate the list
 * into groups:
 *
 * ```
 * YOUR ACCOUNT
 * Your profile
 * Edit profile
 * Your music          (when provided)
 * Listening history   (when provided)
 * ────────────
 * Backgrounds    (only when allowed)
 * What's New     (red dot if a newer release is live)
 * Update the app (when provided)
 * ────────────
 * Settings
 * Help & Support
 * ────────────
 * Switch account
 * Log out
 * ```
 *
 * Every row dismisses the menu before running its action.
 */
@Composable
fun AccountMenu(
    expanded: Boolean,
    avatarUrl: String?,
    username: String?,
    email: String?,
    onDismiss: () -> Unit,
    onOpenProfile: () -> Unit,
    onEditProfile: () -> Unit,
    onOpenBackgrounds: () -> Unit,
    canUseBackgrounds: Boolean,
    onOpenSettings: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenWhatsNew: () -> Unit,
    onCheckForUpdate: (() -> Unit)?,
    hasNewRelease: Boolean,
    onSwitchAccount: () -> Unit,
    onLogOut: () -> Unit,
    onOpenYourMusic: (() -> Unit)? = null,
    onOpenHistory: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Release any keyboard focus while the menu is open.
    if (expanded) {
        com.torrador.app.ui.components.ReleaseKeyboardFocus()
    }
    // The width is fixed rather than wrapping content, so long labels and usernames truncate
    // instead of widening the menu.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = modifier.width(236.dp),
        shape = RoundedCornerShape(8.dp),
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        // Section header — small caps mono.
        val headerText = (username ?: "Your account").uppercase(Locale.ROOT)
        val family = com.torrador.app.ui.theme.rememberMonoFamily()
        // The header is plain text, not a row, so it never dismisses the menu. Locale.ROOT above
        // makes the uppercasing independent of the device locale.
        Text(
            text = headerText,
            modifier = Modifier.padding(start = 14.dp, top = 6.dp, end = 14.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontFamily = family,
            letterSpacing = 0.8.sp,
            // Clip long names with an ellipsis so the header stays
            // inside the menu.
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )

        MenuRow(icon = { _, _ -> }, label = "Your profile", onClick = { onDismiss(); onOpenProfile() })
        MenuRow(icon = { _, _ -> }, label = "Edit profile", onClick = { onDismiss(); onEditProfile() })
        // The row is left out entirely when the callback is null, so the group can shrink to the
        // two profile rows.
        onOpenYourMusic?.let {
            MenuRow(icon = { _, _ -> }, label = "Your music", onClick = { onDismiss(); it() })
        }
        onOpenHistory?.let {
            MenuRow(icon = { _, _ -> }, label = "Listening history", onClick = { onDismiss(); it() })
        }

        MenuDivider()

        if (canUseBackgrounds) {
            MenuRow(icon = { _, _ -> }, label = "Backgrounds", onClick = { onDismiss(); onOpenBackgrounds() })
        }
        MenuRow(
            icon = { _, _ -> },
            label = "What's New",
            onClick = { onDismiss(); onOpenWhatsNew() },
            showDot = hasNewRelease,
        )
        // Because onCheckForUpdate is a parameter, it smart-casts to non-null here and can be
        // called directly inside the lambda.
        if (onCheckForUpdate != null) {
            MenuRow(icon = { _, _ -> }, label = "Update the app", onClick = { onDismiss(); onCheckForUpdate() })
        }

        MenuDivider()

        MenuRow(icon = { _, _ -> }, label = "Settings", onClick = { onDismiss(); onOpenSettings() })
        MenuRow(icon = { _, _ -> }, label = "Help & Support", onClick = { onDismiss(); onOpenHelp() })

        MenuDivider()

        MenuRow(icon = { _, _ -> }, label = "Switch account", onClick = { onDismiss(); onSwitchAccount() })
        MenuRow(
            icon = { _, _ -> },
            label = "Log out",
            onClick = { onDismiss(); onLogOut() },
        )

        // Build banner — small line at the end so the user knows
        // which build they're on.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 4.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            Text(
                text = "Torrador 1.3",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.width(8.dp))
            com.torrador.app.ui.components.BetaBadge()
        }
    }
}

@Composable
private fun MenuDivider() {
    val lineColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 2.dp),
        color = lineColor,
    )
}

@Composable
private fun MenuRow(
    icon: @Composable (tint: Color, modifier: Modifier) -> Unit,
    label: String,
    onClick: () -> Unit,
    tint: Color? = null,
    showDot: Boolean = false,
) {
    // When tint is null, the label falls back to onBackground while the icon falls back to
    // onSurfaceVariant, so the two defaults differ.
    val textColor = tint ?: MaterialTheme.colorScheme.onBackground

    // Modifier order matters here. The outer 4dp padding insets the pressed highlight from the
    // menu edges, clip comes before clickable so the ripple gets rounded corners, and the inner
    // 10dp padding stays inside the click target. In the 236dp menu that leaves 208dp for icon,
    // spacer, label and dot.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .clip(RoundedCornerShape(5.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every row here passes an icon lambda that ignores its modifier and draws nothing, so the
        // 18dp size is never applied. The label then starts 12dp after the row padding.
        icon(tint ?: MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(18.dp))
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            // weight(1f, fill = false) lets the row shrink below the
            // spacer-padded label width on extremely long labels and
            // truncate with `…` instead of overflowing the parent
            // DropdownMenu.
            modifier = Modifier.weight(1f, fill = false),
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (showDot) {
            Spacer(Modifier.width(8.dp))
            // Unweighted children are measured before the weighted label, so the dot's 15dp
            // (spacer plus 7dp circle) is always reserved. Because the label uses fill = false,
            // the dot sits right after the text, not at the row's end.
            Box(
                Modifier
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.error)
            )
        }
    }
}
