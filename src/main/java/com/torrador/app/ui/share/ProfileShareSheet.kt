/*
 * Shows a profile's share options in a modal bottom sheet: a circular header built from the
 * ShareProfile fields, a divider, a SHARE label and a row of share actions. The sheet only lays
 * these out, and each action and the dismissal go straight to the caller's callbacks.
 */
package com.torrador.app.ui.share

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.ReleaseKeyboardFocus

/**
 * Profile share [ModalBottomSheet]: a header for the profile, then a "SHARE" row with
 * copy-link / share-to / story / qr actions.
 *
 * @param onStory optional. Pass null to omit.
 * @param onQrCode optional. Pass null to omit.
 */
@Composable
fun ProfileShareSheet(
    profile: ShareProfile,
    onCopyLink: () -> Unit,
    onShareTo: (String?) -> Unit,
    onDismiss: () -> Unit,
    onStory: (() -> Unit)? = null,
    onQrCode: (() -> Unit)? = null,
) {
    // Skipping the partially expanded state makes the sheet open fully instead of stopping half
    // way.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ReleaseKeyboardFocus()
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            // The header gets null for onBack, so no back action is supplied.
            ShareHeader(
                title = profile.name,
                subtitle = profile.subtitle,
                imageUrl = profile.imageUrl,
                circular = true,
                onBack = null,
            )
            ShareDivider()
            ShareSectionLabel(text = "SHARE", modifier = Modifier.padding(top = 20.dp))
            // Story and QR callbacks pass through unchanged, so a null one reaches the row as
            // null.
            ShareAppsRow(
                onCopyLink = onCopyLink,
                onShareTo = onShareTo,
                onStory = onStory,
                onQrCode = onQrCode,
            )
        }
    }
}
