/*
 * Renders one song's page from a SongPageUiState: a loader while loading, a failure view with
 * retry when there is no song, and otherwise a scrolling page. The page tints its background from
 * the artwork colour, then stacks the header, cover, title and facts, action row, optional lyrics
 * card and optional list of more songs. All data arrives through the state and the playing-song
 * arguments, and every user action is passed back out through the callbacks; the only state kept
 * here is the lyrics card's expanded flag. Image URLs are built by the caller-supplied
 * artworkUrlFor and artistImageUrlFor functions.
 */
package com.torrador.app.ui.song

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.song.SongPageUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.song.formatPlayCount
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ExplicitBadge
import com.torrador.app.ui.components.LikeHeart
import com.torrador.app.ui.components.LoadFailure
import com.torrador.app.ui.components.PauseIcon
import com.torrador.app.ui.components.shareBoxIcon
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberArtworkColor
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.listen.AlsoOnButton
import com.torrador.app.ui.theme.deepRed
import com.torrador.app.ui.theme.rememberDisplayFamily
import com.torrador.app.ui.theme.rememberMonoFamily

/**
 * The song page: an ambient wash taken from the artwork, the cover, title and
 * artist, a play / like / share / also-on row, the lyrics card and more songs
 * by the same artist.
 */
@Composable
fun SongPageScreen(
    state: SongPageUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String?) -> String?,
    artistImageUrlFor: (String?) -> String?,
    onPlay: () -> Unit,
    onPlayMore: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onShare: () -> Unit,
    onOpenLink: (String) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenAlbum: (String) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The branches are checked in order, so a state that is loading shows only the loader even if
    // it already carries a song.
    when {
        state.isLoading -> Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            AppLoader()
        }
        // Reached only when loading has finished and no song is present; the error message from
        // the state is shown if there is one, otherwise a fixed fallback sentence.
        state.song == null -> LoadFailure(
            message = state.errorMessage ?: "This track isn't available.",
            onRetry = onRetry,
            modifier = modifier,
        )
        else -> {
            // Smart-cast to non-null by the branch above, so song fields can be read directly
            // below.
            val song = state.song
            // Null when the song has no artwork path or when artworkUrlFor returns null for it;
            // the cover, the colour sampling and the tint all take this same value.
            val artworkUrl = song.artworkPath?.let(artworkUrlFor)
            val base = MaterialTheme.colorScheme.background
            // The second argument is passed as the fallback colour, used when no colour comes from
            // the artwork, for example when artworkUrl is null.
            val rawTint = rememberArtworkColor(artworkUrl, Color(0xFF3A0B0B))
            // Animating over 600 ms makes the page fade into the artwork colour instead of jumping
            // when the sampled colour arrives or changes.
            val tint by animateColorAsState(
                rawTint,
                tween(600),
                label = "songAmbient",
            )
            // The wash is the tint moved part of the way toward the background: 60% toward it on
            // light themes (background luminance above 0.5) and 35% on dark ones, so light themes
            // get a paler wash.
            val wash = lerp(tint, base, if (base.luminance() > 0.5f) 0.60f else 0.35f)
            // Compares ids only, so the pause icon appears only when this exact song is the one
            // the player reports.
            val isCurrent = song.id == playingSongId

            // The gradient box and the list are siblings in this Box, so the wash stays fixed
            // behind the content while the list scrolls over it.
            Box(modifier.fillMaxSize().background(base)) {
                // The 560dp gradient runs from the wash at the top to a colour 60% of the way to
                // the background at 55% height, then to the plain background, so its lower edge
                // blends into the page.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(560.dp)
                        .background(
                            Brush.verticalGradient(
                                0f to wash,
                                0.55f to lerp(wash, base, 0.60f),
                                1f to base,
                            ),
                        ),
                )
                // Each section is its own item, so the order of the item calls below is the order
                // on screen.
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Both header buttons sit on a translucent dark circle so their white
                            // icons stay visible over any wash colour.
                            ScrimCircle(onClick = onBack) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = "Back",
                                    tint = Color.White,
                                )
                            }
                            // The weighted spacer takes all free width, pushing the menu button to
                            // the far end of the row.
                            Spacer(Modifier.weight(1f))
                            ScrimCircle(onClick = { onOpenMenu(song) }) {
                                Icon(
                                    Icons.Filled.MoreVert,
                                    contentDescription = "More",
                                    tint = Color.White,
                                )
                            }
                        }
                    }
                    item {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The shadow uses the same 10dp rounded shape as the artwork, so it
                            // follows the cover's corners.
                            Box(Modifier.shadow(28.dp, RoundedCornerShape(10.dp))) {
                                Artwork(
                                    url = artworkUrl,
                                    size = 236.dp,
                                    shape = RoundedCornerShape(10.dp),
                                    contentDescription = song.title,
                                )
                            }
                        }
                    }
                    item {
                        Column(
                            Modifier
                                .padding(start = 20.dp, top = 22.dp, end = 20.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = "Song",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onBackground,
                                fontWeight = FontWeight.Bold,
                            )

                            // Longer titles get a smaller type size.
                            val titleSize = when {
                                // Length bands: up to 12 characters gives 40sp, 13 to 22 gives
                                // 32sp, and anything longer gives 26sp; line height is then 1.05
                                // times the size, e.g. 42sp for a 40sp title.
                                song.title.length <= 12 -> 40.sp
                                song.title.length <= 22 -> 32.sp
                                else -> 26.sp
                            }
                            Text(
                                text = song.title,
                                modifier = Modifier.padding(top = 4.dp),
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = titleSize,
                                fontWeight = FontWeight.Black,
                                fontFamily = rememberDisplayFamily(),
                                letterSpacing = (-1).sp,
                                lineHeight = titleSize * 1.05f,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                            )

                            // Copied to a local so the null check smart-casts it for use in the
                            // click lambda and the avatar below.
                            val artist = song.artist
                            if (artist != null) {
                                // The row is clipped before clickable so the press ripple has
                                // rounded corners, and the inner padding enlarges the tap area.
                                Row(
                                    modifier = Modifier
                                        .padding(top = 12.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable { onOpenArtist(artist.id) }
                                        .padding(horizontal = 2.dp, vertical = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Box(
                                        Modifier
                                            .size(24.dp)
                                            .clip(CircleShape)
                                            .background(MaterialTheme.colorScheme.surfaceVariant),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // The person icon is shown when the artist has no avatar
                                        // path or artistImageUrlFor returns null for it.
                                        val avatarUrl = artist.avatarPath?.let(artistImageUrlFor)
                                        if (avatarUrl != null) {
                                            AsyncImage(
                                                model = avatarUrl,
                                                contentDescription = null,
                                                modifier = Modifier.fillMaxSize(),
                                                contentScale = ContentScale.Crop,
                                            )
                                        } else {
                                            Icon(
                                                Icons.Filled.Person,
                                                contentDescription = null,
                                                modifier = Modifier.size(14.dp),
                                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }
                                    }
                                    Spacer(Modifier.width(8.dp))

                                    // The explicit badge sits between the avatar and the credit
                                    // line, with its own 6dp gap, only for explicit songs.
                                    if (song.isExplicit) {
                                        ExplicitBadge()
                                        Spacer(Modifier.width(6.dp))
                                    }

                                    Text(
                                        text = song.creditLine,
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                }
                            }

                            // Builds a dot-separated line of facts; listOfNotNull drops any
                            // missing part, so year, duration and genre appear only when known,
                            // while the play count is always present. The year is the first four
                            // characters of the release value, or of the created value when no
                            // release value is set. A play count of exactly 1 reads "play", any
                            // other count reads "plays".
                            val facts = listOfNotNull(
                                (song.releaseAt ?: song.createdAt)?.take(4),
                                song.durationMs?.let { duration(it) },
                                song.genre,
                                "${formatPlayCount(song.playCount)} ${if (song.playCount == 1L) "play" else "plays"}",
                            ).joinToString("  ·  ")
                            Text(
                                text = facts,
                                modifier = Modifier.padding(top = 6.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )

                            // The album link is shown only when the song has an album id, and it
                            // passes that id to onOpenAlbum.
                            if (song.albumId != null) {
                                Text(
                                    text = "From the record ›",
                                    modifier = Modifier
                                        .padding(top = 8.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .clickable { onOpenAlbum(song.albumId) }
                                        .padding(horizontal = 2.dp, vertical = 4.dp),
                                    color = MaterialTheme.colorScheme.onBackground,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                    item {
                        Row(
                            modifier = Modifier
                                .padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // One interaction source feeds both the clickable and pressScale, so
                            // the default ripple is turned off and press feedback comes only from
                            // the scale effect.
                            val playSource = rememberPressInteractionSource()
                            Box(
                                modifier = Modifier
                                    .size(56.dp)
                                    .shadow(14.dp, CircleShape, ambientColor = deepRed, spotColor = deepRed)
                                    .clip(CircleShape)
                                    .background(deepRed)
                                    .clickable(
                                        interactionSource = playSource,
                                        indication = null,
                                        enabled = song.isPlayable,
                                        onClick = onPlay,
                                    )
                                    .pressScale(playSource),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Shows pause only when this song is current and playback is
                                // running; a paused current song or any other song shows the play
                                // icon, and the same onPlay callback runs in every case.
                                if (isCurrent && isPlaying) {
                                    PauseIcon(tint = Color.White, modifier = Modifier.size(22.dp))
                                } else {
                                    Icon(
                                        Icons.Filled.PlayArrow,
                                        contentDescription = "Play",
                                        modifier = Modifier.size(28.dp),
                                        tint = Color.White,
                                    )
                                }
                            }

                            // The heart's tap area is a 40dp circle, larger than the 26dp heart
                            // drawn inside it.
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(CircleShape)
                                    .clickable { onToggleLike(song.id) },
                                contentAlignment = Alignment.Center,
                            ) {
                                // Liked state is read from the state's set of liked ids rather
                                // than from the song, so a toggle shows up once the caller updates
                                // that set.
                                LikeHeart(
                                    isLiked = song.id in state.likedSongIds,
                                    contentDescription = if (song.id in state.likedSongIds) "Liked" else "Like",
                                    modifier = Modifier.size(26.dp),
                                )
                            }

                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(CircleShape)
                                    .clickable(onClick = onShare),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    shareBoxIcon,
                                    contentDescription = "Share",
                                    modifier = Modifier.size(24.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }

                            // The alsoOn links from the state are handed over as they are, and
                            // taps go to onOpenLink.
                            AlsoOnButton(links = state.alsoOn, onOpenLink = onOpenLink)
                        }
                    }
                    // The card is added only if at least one line has non-blank text, so lyrics
                    // made only of empty or blank lines show no card.
                    if (state.lyrics.any { it.isNotBlank() }) {
                        item { LyricsCard(state.lyrics, tint) }
                    }
                    // The heading and the rows are added together and only when the list is
                    // non-empty, so no empty "More by" heading appears.
                    if (state.more.isNotEmpty()) {
                        item {
                            // Falls back to the words "this artist" when the song has no artist.
                            val artistName = song.artist?.artistName ?: "this artist"
                            Text(
                                text = "More by $artistName",
                                modifier = Modifier
                                    .padding(start = 20.dp, top = 26.dp, end = 20.dp, bottom = 6.dp),
                                color = MaterialTheme.colorScheme.onBackground,
                                fontFamily = rememberDisplayFamily(),
                                fontSize = 20.sp,
                                letterSpacing = (-0.4).sp,
                                fontWeight = FontWeight.Black,
                            )
                        }
                        // Keys are the prefixed song ids, so ids within state.more must be unique,
                        // because LazyColumn does not accept repeated keys. Null artwork URLs are
                        // turned into empty strings for SongListItem, and each row is marked
                        // current by comparing its own id with playingSongId.
                        items(state.more, key = { "more-${it.id}" }) { more ->
                            SongListItem(
                                song = more,
                                artworkUrlFor = { artworkUrlFor(it).orEmpty() },
                                isCurrent = more.id == playingSongId,
                                isPlaying = isPlaying,
                                isLiked = more.id in state.likedSongIds,
                                onToggleLike = { onToggleLike(more.id) },
                                onOpenMenu = { onOpenMenu(more) },
                                onOpenCredits = { onOpenCredits(more) },
                                onPlay = { onPlayMore(more) },
                            )
                        }
                    }
                    // Leaves 120dp of empty scroll room after the last item.
                    item { Spacer(Modifier.height(120.dp)) }
                }
            }
        }
    }
}

// region — LyricsCard

private const val PREVIEW_LINES = 6

/**
 * Shows the lyrics in a tinted card, first as a preview of PREVIEW_LINES lines, with a toggle to
 * show every line when the lyrics are longer than that.
 */
@Composable
private fun LyricsCard(
    lines: List<String>,
    tint: Color,
) {
    // rememberSaveable keeps the expanded choice across configuration changes and saved state; it
    // starts collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // take returns every line when there are six or fewer, so short lyrics are shown in full even
    // while collapsed.
    val shown = if (expanded) lines else lines.take(PREVIEW_LINES)
    // The card colour is the tint moved 45% toward the surface colour; animateContentSize comes
    // before the inner padding, so expanding and collapsing animate the whole card height.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 18.dp, end = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(lerp(tint, MaterialTheme.colorScheme.surface, 0.45f))
            .animateContentSize()
            .padding(horizontal = 18.dp, vertical = 16.dp),
    ) {
        Text(
            text = "LYRICS",
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 11.sp,
            letterSpacing = 1.4.sp,
            fontFamily = rememberMonoFamily(),
        )
        Spacer(Modifier.height(8.dp))

        // Lines are shown in their given order, one Text each, with blank lines kept so gaps
        // between verses remain.
        for (line in shown) {
            // A blank line is replaced by a single space, so it is still drawn as a row of text
            // instead of disappearing.
            val displayLine = line.ifBlank { " " }
            Text(
                text = displayLine,
                modifier = Modifier.padding(vertical = 2.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        // The toggle appears only when there are more than six lines, e.g. seven lines gives the
        // toggle, while exactly six never does.
        if (lines.size > PREVIEW_LINES) {
            Text(
                text = if (expanded) "Show less" else "Show all",
                modifier = Modifier
                    .padding(top = 10.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .clickable { expanded = !expanded }
                    .padding(vertical = 4.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

// endregion

// region — ScrimCircle

@Composable
private fun ScrimCircle(onClick: () -> Unit, content: @Composable () -> Unit) {
    // A 36dp circle filled with black at 32% opacity, clipped before clickable so the ripple stays
    // circular, with the content centred on it.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.32f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

// endregion

private fun duration(ms: Int): String {
    // Integer division drops any leftover milliseconds, so 215999 ms counts as 215 seconds.
    val seconds = ms / 1000
    // Minutes are not capped at 60 and seconds are padded to two digits: 215000 ms gives "3:35",
    // 65000 ms gives "1:05", and 3725000 ms gives "62:05".
    return "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
}
