/*
 * Draws CODE_LENGTH boxes as the decoration of one BasicTextField, so the field receives the
 * keyboard input and the boxes only mirror its current value. The caller owns the text: every edit
 * goes straight to onValueChange and appears only once the caller passes a new value back. The
 * decoration lambda never draws the field's own inner text, so only the boxes are seen.
 */
package com.torrador.app.ui.auth

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.auth.CODE_LENGTH

/**
 * The six-digit code as six boxes over one hidden text field; the box after the last digit is
 * outlined in the accent.
 */
@Composable
fun CodeBoxes(
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The field passes onValueChange through with no filtering, so any limit on length or on
    // digits-only input is up to the caller. KeyboardType.NumberPassword only asks for a numeric
    // keyboard.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The active box is the one at index value.length. For "123" that is the fourth
                // box, index 3. Once value holds CODE_LENGTH characters no index matches, so no
                // box gets the accent outline.
                repeat(CODE_LENGTH) { index ->
                    val active = index == value.length
                    Box(
                        Modifier
                            .weight(1f)
                            .height(52.dp)
                            .border(
                                if (active) 2.dp else 1.dp,
                                if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                                RoundedCornerShape(12.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // getOrNull returns null past the end, so the boxes after the typed digits
                        // show an empty string, and characters beyond CODE_LENGTH are never drawn.
                        Text(
                            value.getOrNull(index)?.toString().orEmpty(),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onBackground,
                        )
                    }
                }
            }
        },
    )
}
