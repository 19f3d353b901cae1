package com.torrador.app.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.profile.SocialPlatform
import com.torrador.app.ui.components.SocialPlatformIcon

/**
 * A `@Composable` icon slot that draws [platform]'s [SocialPlatformIcon] with the tint and modifier it is
 * given.
 */
private class PlatformIconLambda(private val platform: SocialPlatform) {
    /**
     * Each instance fixes one platform, so an icon slot only forwards the tint and modifier it is
     * given.
     */
    @Composable
    operator fun invoke(tint: Color, iconModifier: Modifier) =
        SocialPlatformIcon(platform, tint, iconModifier)
}
