/*
 * Supplies the form controls of editing screens: a shared field height and well modifier, a styled
 * text field, label and section wrappers, a tap-to-edit value row, a themed switch and a segmented
 * picker. All of them are controlled: values come in as parameters and every change leaves through
 * a callback, so the caller keeps the state. NameFieldRow gets its well from formWell, which gives
 * it FIELD_HEIGHT and the AppShapes.input corners that FormTextField also uses. LabelledField and
 * FormSection only arrange content the caller passes in.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.theme.AppShapes

/** Height of a one-line form field, shared by the wells that stand in for text fields. */
val FIELD_HEIGHT = 52.dp

/** The filled, rounded well a one-line form value sits in. */
@Composable
fun Modifier.formWell(): Modifier =
    this.height(FIELD_HEIGHT)
        .clip(AppShapes.input)
        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))

/**
 * The app's text field: [label] or [placeholder] as its hint, an optional [trailingIcon], one line
 * unless [singleLine] is false.
 */
@Composable
fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    minLines: Int = 1,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // label and placeholder become composable slots only when they are non-null, so a null leaves
    // the slot empty instead of showing blank text. fillMaxWidth is chained after the caller's
    // modifier, so every field stretches to its parent's width.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        trailingIcon = trailingIcon,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        minLines = minLines,
        shape = AppShapes.input,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
        ),
    )
}

/** A form field with its [label] (starred when [required]) and an optional [counter] above it. */
@Composable
fun LabelledField(
    label: String,
    modifier: Modifier = Modifier,
    required: Boolean = false,
    counter: String? = null,
    content: @Composable () -> Unit,
) {
    // The caller's modifier sits on the outer column, so any width or spacing it sets applies to
    // the label row and the content together.
    Column(modifier = modifier.fillMaxWidth()) {
        // The 6 dp bottom padding is the only gap between the label row and the field below it.
        Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                label,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The star only marks the label. Nothing here checks whether the field's value is
            // filled.
            if (required) Text(" *", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
            // The weighted spacer pushes the counter to the row's end, whether or not the star is
            // shown.
            Spacer(Modifier.weight(1f))
            // The counter text is shown exactly as given, so the caller formats it, for instance
            // as "12/40".
            if (counter != null) {
                Text(counter, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
        content()
    }
}

/** A titled block of a long form. */
@Composable
fun FormSection(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The 20 dp top padding separates each section from the one before it. The content runs in
    // this column's scope, so the children stack under the title.
    Column(modifier = modifier.fillMaxWidth().padding(top = 20.dp, bottom = 4.dp)) {
        Text(
            title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 12.dp),
        )
        content()
    }
}

/** A form value edited elsewhere (a dialog): shows [value], or [placeholder] while it is blank. */
@Composable
fun NameFieldRow(
    value: String,
    placeholder: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // formWell comes before clickable, so the ripple is clipped to the rounded well. The
    // horizontal padding comes after clickable, so the whole well takes the tap and not just the
    // text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .formWell()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Blank means empty or whitespace only, and the same test picks both the text and its
        // colour. For example, a value of "  " shows the placeholder in the muted colour.
        Text(
            value.ifBlank { placeholder },
            color = if (value.isBlank()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The pencil marks that the value changes through onClick. The row itself takes no typing.
        Icon(Icons.Filled.Edit, "Edit", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(16.dp))
    }
}

/** The app's on/off switch, in the primary colour when on. */
@Composable
fun AppSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The unchecked border is transparent, so the off state is shown only by the thumb and track
    // colours.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
            checkedTrackColor = MaterialTheme.colorScheme.primary,
            uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
            uncheckedTrackColor = MaterialTheme.colorScheme.surfaceVariant,
            uncheckedBorderColor = Color.Transparent,
        ),
    )
}

/** A segmented control: [options] side by side, the one at [selected] filled. */
@Composable
fun Segmented(
    options: List<String>,
    selected: Int,
    modifier: Modifier = Modifier,
    onSelect: (Int) -> Unit,
) {
    // The 3 dp inner padding and the 3 dp gaps leave a rim of the surfaceVariant colour around and
    // between the segments.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppShapes.button)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Every option gets equal weight, so with three options each takes a third of the width,
        // whatever the label lengths. If selected matches no index, no segment is filled.
        options.forEachIndexed { index, option ->
            val isSelected = index == selected
            // Tapping the filled segment does nothing, so onSelect fires only on a change. Clip
            // comes before background and clickable, so both the fill and the ripple take the
            // rounded shape.
            Text(
                option,
                color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                modifier = Modifier
                    .weight(1f)
                    .clip(AppShapes.button)
                    .background(if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent)
                    .clickable { if (!isSelected) onSelect(index) }
                    .padding(vertical = 8.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
}
