package com.torrador.app.ui.navigation

/**
 * Top-level destinations for the bottom navigation bar. These are peer screens
 * in the tab group — switching between them is not "navigation" in the back-
 * stack sense, it's a simple selection of which top-level surface is mounted.
 */
enum class MainTab { HOME, SEARCH, LIBRARY, PROFILE }
