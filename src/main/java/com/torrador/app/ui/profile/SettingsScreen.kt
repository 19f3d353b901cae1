/*
 * Builds the settings screen as one scrolling column of titled cards, each made of rows that pair
 * an icon, a title, an optional subtitle and either a switch or a tap action. The screen keeps no
 * state of its own: each switch shows the Boolean passed in and reports a flip through its
 * callback, so the caller must pass the new value back before the switch and its subtitle change.
 * GroupLabel, SettingsGroup, RowDivider and SettingsRow share the spacing that keeps every card
 * aligned. The card about what the profile shows appears only when isListener is true.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.R
import com.torrador.app.ui.components.AppSwitch
import com.torrador.app.ui.components.hairlineBorder
import com.torrador.app.ui.theme.rememberDisplayFamily
import com.torrador.app.ui.theme.rememberMonoFamily

/**
 * Opened only by the Instagram row near the end of the screen, through the platform URI handler.
 */
private const val INSTAGRAM_URL = "https://www.instagram.com/lumenwave"

// Shape of each group card, the space below each group, and the space between the two
// destructive cards at the bottom.
private val GroupShape = RoundedCornerShape(14.dp)
/**
 * SettingsGroup adds this after every card, the last one included, so the cards themselves never
 * carry bottom margins.
 */
private val GroupGap = 26.dp
private val GuardGap = 14.dp

/** Settings: appearance, playback, what the profile shows, account and app links. */
@Composable
fun SettingsScreen(
    isLightTheme: Boolean,
    email: String?,
    onLightThemeChange: (Boolean) -> Unit,
    autoplay: Boolean,
    onAutoplayChange: (Boolean) -> Unit,
    haptics: Boolean,
    onHapticsChange: (Boolean) -> Unit,
    isListener: Boolean,
    showsListening: Boolean,
    showsRecentPlays: Boolean,
    onShowsListeningChange: (Boolean) -> Unit,
    onShowsRecentPlaysChange: (Boolean) -> Unit,
    showsActivity: Boolean = true,
    onShowsActivityChange: (Boolean) -> Unit = {},
    onSignOut: () -> Unit,
    onChangePassword: () -> Unit,
    onDeleteAccount: () -> Unit,
    onOpenIdea: () -> Unit,
    onOpenBlocked: () -> Unit = {},
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole screen scrolls as one piece, so the long list of cards stays reachable on short
    // displays and with large font sizes.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // The start inset is smaller than the cards' 20dp because the back IconButton brings its
        // own padding around the arrow.
        Row(
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { BackArrow() }
            Text(
                "Settings",
                fontFamily = rememberDisplayFamily(),
                fontWeight = FontWeight.Black,
                fontSize = 30.sp,
                letterSpacing = (-1).sp,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
        Spacer(Modifier.height(20.dp))

        GroupLabel("Appearance")
        SettingsGroup {
            // Toggle rows pass no onClick, so only the switch itself flips the value and tapping
            // the rest of the row does nothing.
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_sun),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Light background",
                subtitle = if (isLightTheme) "Using a white background instead of the default dark one" else "Off by default: dark and grey throughout the app",
                trailing = { SettingSwitch(isLightTheme, onLightThemeChange) },
            )
        }

        GroupLabel("Playback")
        SettingsGroup {
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_autoplay),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Autoplay",
                subtitle = if (autoplay) "Similar music plays when your queue ends" else "Playback stops at the end of your queue",
                trailing = { SettingSwitch(autoplay, onAutoplayChange) },
            )
            RowDivider()
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_haptics),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Vibration",
                subtitle = if (haptics) "A light tap when you skip, like, reorder and more" else "Off. The app never vibrates",
                trailing = { SettingSwitch(haptics, onHapticsChange) },
            )
        }

        // The whole card, including its label and its trailing gap, is left out for non-listeners,
        // and the Account label then follows the Playback card directly.
        if (isListener) {
            GroupLabel("What your profile shows")
            SettingsGroup {
                SettingsRow(
                    icon = {
                        Icon(
                            painterResource(R.drawable.ic_audio_bars),
                            contentDescription = null,
                            tint = it,
                            modifier = Modifier.size(18.dp),
                        )
                    },
                    title = "Listening totals",
                    subtitle = if (showsListening) "Minutes this week, top artist and top genre are on your profile" else "Hidden. Nobody sees what you have been playing",
                    trailing = { SettingSwitch(showsListening, onShowsListeningChange) },
                )
                RowDivider()
                SettingsRow(
                    icon = {
                        Icon(
                            painterResource(R.drawable.ic_recent),
                            contentDescription = null,
                            tint = it,
                            modifier = Modifier.size(18.dp),
                        )
                    },
                    title = "Recently played",
                    subtitle = if (showsRecentPlays) "The last few tracks you played are on your profile" else "Off by default. Your play history stays private",
                    trailing = { SettingSwitch(showsRecentPlays, onShowsRecentPlaysChange) },
                )
            }
        }

        GroupLabel("Account")
        SettingsGroup {
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_person),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Signed in as",
                subtitle = email ?: "Unknown",
            )
            RowDivider()
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_lock),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Change password",
                subtitle = "We'll email you a code to confirm it is you",
                onClick = onChangePassword,
            )
            RowDivider()
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_block),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Blocked accounts",
                subtitle = "People who can't message, follow or comment on you",
                onClick = onOpenBlocked,
            )
        }

        // Read here, in composable scope, because the row's onClick lambda runs outside
        // composition and cannot read a CompositionLocal itself.
        val uriHandler = LocalUriHandler.current
        GroupLabel("Lumenwave")
        SettingsGroup {
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_pen),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Send feedback",
                subtitle = "Ideas, requests and bugs",
                onClick = onOpenIdea,
            )
            RowDivider()
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_camera),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Follow us on Instagram",
                subtitle = "@lumenwave",
                onClick = { runCatching { uriHandler.openUri(INSTAGRAM_URL) } },
            )
        }

        // Destructive actions sit at the very bottom, each on its own card. Sign out comes
        // first, the account delete last.
        SettingsGroup {
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_logout),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Log out",
                subtitle = null,
                titleColor = MaterialTheme.colorScheme.error,
                onClick = onSignOut,
            )
        }
        // SettingsGroup has already added GroupGap below the Log out card, so the space between
        // the two destructive cards is 26dp + 14dp = 40dp.
        Spacer(Modifier.height(GuardGap))
        SettingsGroup {
            SettingsRow(
                icon = {
                    Icon(
                        painterResource(R.drawable.ic_delete),
                        contentDescription = null,
                        tint = it,
                        modifier = Modifier.size(18.dp),
                    )
                },
                title = "Delete account",
                subtitle = "Removes your account and everything on it",
                titleColor = MaterialTheme.colorScheme.error,
                onClick = onDeleteAccount,
            )
        }
        // Added after the last card's own 26dp GroupGap, which leaves 66dp of empty space below
        // Delete account at the bottom of the scroll.
        Spacer(Modifier.height(40.dp))
    }
}

/** The small uppercase label above a group. */
@Composable
private fun GroupLabel(text: String) {
    // Padding starts 4dp further in than the cards' 20dp margin, so the label sits slightly inside
    // the card edge above it.
    Text(
        text.uppercase(),
        modifier = Modifier.padding(start = 24.dp, end = 20.dp, bottom = 8.dp),
        fontFamily = rememberMonoFamily(),
        fontSize = 11.sp,
        letterSpacing = 1.2.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** One group of rows in a single rounded card. */
@Composable
private fun SettingsGroup(content: @Composable () -> Unit) {
    // Modifier order matters here: padding comes first so the clip, background and border apply to
    // the inset card, not the full width. The clip must also come before the background, or the
    // fill would keep square corners.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            // One hairline around the whole group, none inside.
            .clip(GroupShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .hairlineBorder(GroupShape),
    ) { content() }
    // Emitted after the card and outside its Column, so the gap is never clipped or tinted with
    // the card's background.
    Spacer(Modifier.height(GroupGap))
}

/** The rule between rows inside a group. */
@Composable
private fun RowDivider() {
    // The 52dp start inset equals 16dp row padding + 20dp icon box + 16dp spacer, so the rule
    // begins exactly under the title text and leaves the icon column open.
    HorizontalDivider(
        Modifier.padding(start = 52.dp),
        thickness = 0.5.dp,
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
    )
}

/**
 * Lays out one row: the icon slot, a weighted title and subtitle column, and an optional trailing
 * control. The icon lambda receives the tint to use, so every caller's icon shares one muted
 * colour. titleColor defaults to onBackground and is set to the error colour only by the two
 * destructive rows.
 */
@Composable
private fun SettingsRow(
    icon: @Composable (Color) -> Unit,
    title: String,
    subtitle: String?,
    titleColor: Color = MaterialTheme.colorScheme.onBackground,
    onClick: (() -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 20dp box around an 18dp icon keeps the text column at the same offset in every
        // row, which RowDivider's 52dp inset depends on.
        Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
            icon(MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.width(16.dp))
        // The weight lets the text take all space left after the icon and the optional trailing
        // control, so a long subtitle wraps or ellipsizes instead of pushing the switch off
        // screen.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = titleColor)
            // A null subtitle drops the second line entirely, so the row gets shorter, as the Log
            // out row does. A long subtitle is cut to two lines with an ellipsis.
            if (subtitle != null) {
                Text(
                    subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The 12dp spacer is added only together with a trailing control, so rows without one keep
        // their text flush to the end padding.
        if (trailing != null) {
            Spacer(Modifier.width(12.dp))
            trailing()
        }
    }
}

/** A settings toggle, drawn with the app's shared switch. */
@Composable
private fun SettingSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Passes the value and callback straight through, so every settings toggle looks and behaves
    // the same.
    AppSwitch(checked = checked, onCheckedChange = onCheckedChange)
}
