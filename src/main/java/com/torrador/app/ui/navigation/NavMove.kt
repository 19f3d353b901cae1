package com.torrador.app.ui.navigation

/**
 * High-level kind of the most recent navigation action.
 */
enum class NavMove { PUSH, BACK, TAB }
