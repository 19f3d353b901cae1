/*
 * Declares three tab choices, releases, drafts and features, in that order.
 */
package com.torrador.app.ui.upload

internal enum class StudioTab { RELEASES, DRAFTS, FEATURES }
