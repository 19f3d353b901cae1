/*
 * Renders a release's "Also on" control: a bordered capsule of overlapping platform logos that
 * either opens the only available link or opens a bottom sheet listing every available one. Logos
 * come from each ListenPlatform's vector path string, parsed once per platform key and scaled from
 * a 24-unit grid onto a Canvas. Colors go through platformTint. AlsoOnButton filters
 * ListenPlatforms.ALL against the links map, and both the capsule and the sheet rows pass the
 * chosen URL to onOpenLink.
 */
package com.torrador.app.ui.listen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.vector.PathParser
import com.torrador.app.listen.ListenPlatform
import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.rememberMonoFamily

/**
 * A brand color equal to 0xFF000000 (opaque black) is replaced by the theme's onBackground, so
 * black logos follow the theme's foreground color; any other value is used as an ARGB color.
 */
@Composable
fun platformTint(platform: ListenPlatform): Color = if (platform.color == 0xFF000000) MaterialTheme.colorScheme.onBackground else Color(platform.color)

@Composable
fun PlatformLogo(platform: ListenPlatform, size: Dp, modifier: Modifier = Modifier, tint: Color? = null) {
    val color = tint ?: platformTint(platform)
    // The parsed Path is cached under the platform key, so recomposition does not parse the path
    // string again.
    val path = remember(platform.key) { PathParser().parsePathString(platform.path).toPath() }
    Canvas(modifier.size(size)) {
        // logo paths are drawn on a 24x24 grid
        val sx = this.size.minDimension / 24f
        // The scale is uniform around the top-left corner. For example, a 48 px canvas gives sx =
        // 2, so the grid point (12, 12) is drawn at (24, 24).
        withTransform({ scale(sx, sx, Offset.Zero) }) { drawPath(path, color) }
    }
}

/** Arrow pointing up and to the right. */
@Composable
fun OutArrow(tint: Color, modifier: Modifier = Modifier) {
    // A Canvas has no size of its own, so the caller's modifier must size it; both call sites pass
    // an explicit size.
    Canvas(modifier) {
        val s = size.minDimension / 24f
        // The stroke width is also given in grid units, so the line grows and shrinks with the
        // icon.
        val stroke = Stroke(width = 1.9f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Two subpaths share one stroke: the diagonal shaft from (8,16) to (16,8), and an L-shaped
        // head along the top and right that meets the shaft tip at (16,8).
        val p = Path().apply {
            moveTo(8f * s, 16f * s); lineTo(16f * s, 8f * s)
            moveTo(9.5f * s, 8f * s); lineTo(16f * s, 8f * s); lineTo(16f * s, 14.5f * s)
        }
        drawPath(p, tint, style = stroke)
    }
}

/**
 * The release's "Also on" affordance: overlapping platform logo chips, a label
 * and an arrow in one rounded capsule.
 *
 * Shows only the platforms [links] has a URL for; nothing renders when there
 * are none. With a single platform it shows its name and opens that link
 * directly; with several it opens a sheet listing them.
 */
@Composable
fun AlsoOnButton(
    links: Map<String, String>?,
    onOpenLink: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The result keeps the order of ALL. A platform counts only if links holds a non-null URL for
    // its key.
    val present = ListenPlatforms.ALL.filter { links?.get(it.key) != null }
    // When links is null, present is already empty, but the explicit null test smart-casts links
    // to non-null for the getValue calls below.
    if (present.isEmpty() || links == null) return
    // The sheet's open flag is saved, so an open sheet stays open across configuration changes.
    var openSheet by rememberSaveable { mutableStateOf(false) }
    // The same interaction source drives clickable and pressScale. Because indication is null, the
    // press-scale effect is the only press feedback.
    val interaction = rememberPressInteractionSource()
    val single = present.size == 1

    Row(
        modifier
            .height(36.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = {
                    if (single) onOpenLink(links.getValue(present.first().key))
                    else openSheet = true
                },
            )
            .pressScale(interaction)
            .padding(start = 6.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // overlapping logo chips (max 3, background-colored ring)
        val shown = present.take(3)
        // Chips start 19 dp apart but are 24 dp wide, so each one overlaps the previous by 5 dp.
        // Three chips need 2·19 + 24 = 62 dp; one chip needs 24 dp.
        Box(Modifier.width(((shown.size - 1) * 19 + 24).dp)) {
            shown.forEachIndexed { i, p ->
                Box(
                    Modifier.offset(x = (i * 19).dp)
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .border(1.5.dp, MaterialTheme.colorScheme.background, CircleShape),
                    contentAlignment = Alignment.Center,
                ) { PlatformLogo(p, 14.dp) }
            }
        }
        Spacer(Modifier.width(8.dp))
        // With weight and fill = false, the label takes only the width it needs, and a long title
        // is cut with an ellipsis instead of pushing the arrow out of the row.
        Text(
            text = if (single) present.first().title else "Also on",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
            modifier = Modifier.weight(1f, fill = false),
        )
        Spacer(Modifier.width(4.dp))
        // An outward arrow marks a link that opens directly; a down chevron marks a sheet.
        if (single) OutArrow(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(15.dp))
        else Icon(Icons.Filled.KeyboardArrowDown, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    if (openSheet) {
        // The sheet is shown only while openSheet is true. It opens fully expanded, and dismissing
        // it clears the flag.
        ModalBottomSheet(
            onDismissRequest = { openSheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            Column(Modifier.navigationBarsPadding().padding(bottom = 12.dp)) {
                val mono = rememberMonoFamily()
                Text(
                    "ALSO ON", Modifier.padding(start = 20.dp, bottom = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp, fontFamily = mono, letterSpacing = 1.2.sp,
                )
                // The sheet lists every present platform, including any beyond the three shown as
                // chips.
                present.forEach { p ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // The sheet is closed before the link is handed to onOpenLink.
                            openSheet = false
                            onOpenLink(links.getValue(p.key))
                        }.padding(horizontal = 20.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PlatformLogo(p, 22.dp)
                        Spacer(Modifier.width(14.dp))
                        Text(
                            p.title, color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f),
                        )
                        OutArrow(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(18.dp))
                    }
                }
            }
        }
    }
}
