/*
 * Pairs any base value with an Int copy, compared by both fields.
 */
package com.torrador.app.ui.components

/**
 * Equal bases with different copy values are unequal.
 */
internal data class RepeatKey(val base: Any, val copy: Int)
