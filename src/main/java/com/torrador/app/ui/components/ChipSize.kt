package com.torrador.app.ui.components

/** Chip size; [Compact] suits dense rows vs the default sizing. */
enum class ChipSize { Regular, Compact }
