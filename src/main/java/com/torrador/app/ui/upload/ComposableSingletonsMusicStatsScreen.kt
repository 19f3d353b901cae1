/*
 * Holds fixed Compose UI fragments for a music statistics screen: a back-arrow icon, a centred
 * loader placeholder, three icon slots that draw with a tint the caller passes in, section
 * headers, an empty-state note, an explanatory caption and a trailing spacer. Each fragment is a
 * top-level value, so it is built once when the file loads and the same instance is handed out on
 * every use. None of them reads or writes shared state, so they can be used in any order.
 */
package com.torrador.app.ui.upload

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.SectionHeader

/**
 * The tint comes from the theme's onBackground colour, so the arrow changes with light and dark
 * schemes; the "Back" description is what screen readers announce.
 */
internal val `lambda-1`: @Composable () -> Unit = { // ComposableSingletons$MusicStatsScreenKt
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onBackground,
                    )
                }
/**
 * A full-width box fixed at 200dp tall keeps that much list space filled while the 24dp AppLoader
 * sits centred inside it.
 */
internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = { // ComposableSingletons$MusicStatsScreenKt
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(200.dp),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        AppLoader(modifier = Modifier.size(24.dp))
                                    }
                                }
/**
 * Takes the tint from the caller and passes it on unchanged, so the caller decides the colour of
 * PlayCountIcon.
 */
internal val `lambda-3`: @Composable (Color) -> Unit = { // ComposableSingletons$MusicStatsScreenKt
    tint ->
                    PlayCountIcon(tint)
                }
/**
 * A null content description marks the heart as decorative, so accessibility services skip it.
 */
internal val `lambda-4`: @Composable (Color) -> Unit = { // ComposableSingletons$MusicStatsScreenKt
    tint ->
                            Icon(
                                imageVector = Icons.Filled.Favorite,
                                contentDescription = null,
                                modifier = Modifier.size(13.dp),
                                tint = tint,
                            )
                        }
/**
 * Drawn at 14dp, one dp larger than the heart icon above.
 */
internal val `lambda-5`: @Composable (Color) -> Unit = { // ComposableSingletons$MusicStatsScreenKt
    tint ->
                            Icon(
                                imageVector = Icons.Filled.Person,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = tint,
                            )
                        }
/**
 * List item that labels the section covering every track over all time.
 */
internal val `lambda-6`: @Composable LazyItemScope.() -> Unit = { // ComposableSingletons$MusicStatsScreenKt
                    SectionHeader("All tracks · all time")
                }
/**
 * List item shown in place of track rows, with fixed wording.
 */
internal val `lambda-7`: @Composable LazyItemScope.() -> Unit = { // ComposableSingletons$MusicStatsScreenKt
                    EmptyNote("Nothing published yet.")
                }
internal val `lambda-8`: @Composable LazyItemScope.() -> Unit = { // ComposableSingletons$MusicStatsScreenKt
                    SectionHeader("Collaborations · all time")
                }
/**
 * Start and end padding of 20dp, with 6dp below; small body style in onSurfaceVariant sets this
 * caption apart from the main text.
 */
internal val `lambda-9`: @Composable LazyItemScope.() -> Unit = { // ComposableSingletons$MusicStatsScreenKt
                    Text(
                        "Released by other artists, with you credited. Counted in the totals above.",
                        modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 6.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
/**
 * List item that only adds 32dp of blank vertical space.
 */
internal val `lambda-10`: @Composable LazyItemScope.() -> Unit = { // ComposableSingletons$MusicStatsScreenKt
                    Spacer(Modifier.height(32.dp))
                }
