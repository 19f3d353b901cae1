/*
 * Offers the kinds of upload in a bottom sheet and reports the pick. UploadTypeSheet lays out one
 * KindRow per UploadKind, and each row calls onPick with its kind. Dismissing without a pick goes
 * to onDismiss. Closing the sheet after a pick is left to whoever handles onPick.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.AlbumDiscIcon
import com.torrador.app.ui.components.EpDiscIcon
import com.torrador.app.ui.components.MusicNoteIcon

/** What a new upload is: one song, or a release of several. */
enum class UploadKind { SINGLE, EP, ALBUM }

/** The sheet that asks what to upload; a pick closes it through [onPick]. */
@Composable
fun UploadTypeSheet(onPick: (UploadKind) -> Unit, onDismiss: () -> Unit) {
    // skipPartiallyExpanded opens the sheet fully at once instead of stopping at half height.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            Text(
                "What are you uploading?",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            )
            KindRow("Single", "One song", { tint, modifier -> MusicNoteIcon(tint, modifier) }) { onPick(UploadKind.SINGLE) }
            KindRow("EP", "A few songs together", { tint, modifier -> EpDiscIcon(tint, modifier) }) { onPick(UploadKind.EP) }
            KindRow("Album", "A full record", { tint, modifier -> AlbumDiscIcon(tint, modifier) }) { onPick(UploadKind.ALBUM) }
        }
    }
}

/**
 * One tappable row. The icon is a slot that receives the row's tint and a 28 dp size, so the three
 * icons match whatever drawing each row passes in.
 */
@Composable
private fun KindRow(title: String, subtitle: String, icon: @Composable (Color, Modifier) -> Unit, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon(MaterialTheme.colorScheme.onBackground, Modifier.size(28.dp))
        Column(Modifier.padding(start = 16.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
