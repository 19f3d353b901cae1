/*
 * Each lambda takes its tint from the caller, so the dialog decides the colour while the size
 * stays fixed here.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Icon slots of [BlockDialog], each drawing its icon at 18dp in the given tint.
 */
internal val speechBubbleIconLambda = @Composable { tint: Color ->
        SpeechBubbleIcon(tint = tint, modifier = Modifier.size(18.dp))
    }

/**
 * Same shape as the speech-bubble slot; only the drawn icon differs.
 */
internal val envelopeIconLambda = @Composable { tint: Color ->
        EnvelopeIcon(tint = tint, modifier = Modifier.size(18.dp))
    }

internal val peopleIconLambda = @Composable { tint: Color ->
        PeopleIcon(tint = tint, modifier = Modifier.size(18.dp))
    }
