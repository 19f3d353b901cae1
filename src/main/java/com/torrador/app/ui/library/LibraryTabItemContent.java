/*
 * Draws one song row of a lazy list. For the given index it takes the SongWithArtist from items
 * and decides three things: whether it is the current song, whether it is playing now and whether
 * it is liked. It passes these to SongListItem. The play, like and menu callbacks are
 * LibraryTabPlayAction, LibraryTabLikeAction and LibraryTabMenuAction objects that forward the
 * song, or its id for liking, to the stored handlers. Each callback is remembered in the composer
 * and rebuilt only when its handler or the song instance changes. All fields are fixed at
 * construction, so a different playing song, playing flag or UI state needs a new instance.
 */
package com.torrador.app.ui.library;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import com.torrador.app.library.LibraryUiState;
import com.torrador.app.song.SongWithArtist;
import com.torrador.app.ui.song.SongListItemKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

public final class LibraryTabItemContent implements Function4 {
    private final List<?> items;
    private final String playingSongId;
    private final boolean isPlaying;
    private final LibraryUiState state;
    private final Function1<String, String> artworkUrlFor;
    private final Function1<SongWithArtist, Unit> onPlaySong;
    private final Function1<String, Unit> onToggleLike;
    private final Function1<SongWithArtist, Unit> onOpenSongMenu;

    public LibraryTabItemContent(List<?> items, String playingSongId, boolean isPlaying, LibraryUiState state,
            Function1<String, String> artworkUrlFor, Function1<SongWithArtist, Unit> onPlaySong,
            Function1<String, Unit> onToggleLike, Function1<SongWithArtist, Unit> onOpenSongMenu) {
        this.items = items;
        this.playingSongId = playingSongId;
        this.isPlaying = isPlaying;
        this.state = state;
        this.artworkUrlFor = artworkUrlFor;
        this.onPlaySong = onPlaySong;
        this.onToggleLike = onToggleLike;
        this.onOpenSongMenu = onOpenSongMenu;
    }

    /**
     * This is the untyped Function4 entry. It unboxes index and flags from Number, forwards them
     * to the typed invoke and returns Unit.
     */
    @Override
    public Object invoke(Object $this$items, Object index, Object $composer, Object $changed) {
        invoke((LazyItemScope) $this$items, ((Number) index).intValue(), (Composer) $composer,
                ((Number) $changed).intValue());
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public final void invoke(LazyItemScope $this$items, int index, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int $dirty = $changed;
        // Each parameter is compared only when the caller left its bits clear. The scope adds 0x4
        // if it changed and 0x2 if not. The index adds 0x20 if it changed and 0x10 if not.
        if (($changed & 0x6) == 0) {
            $dirty = $dirty | ($composer.changed($this$items) ? 0x4 : 0x2);
        }
        if (($changed & 0x30) == 0) {
            $dirty = $dirty | ($composer.changed(index) ? 0x20 : 0x10);
        }
        // With $changed = 0 and nothing changed, $dirty is 0x12. Since 0x12 & 0x93 is not 0x92,
        // the first argument is true. It becomes false only when 0x80 also arrives in $changed. If
        // shouldExecute returns false, the row is skipped to its group end.
        if ($composer.shouldExecute(($dirty & 0x93) != 0x92, $dirty & 0x1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                        0x2fd4df92,
                        $dirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            SongWithArtist song = (SongWithArtist) items.get(index);
            $composer.startReplaceGroup(-0x408e9bc8);
            ComposerKt.sourceInformation(
                    $composer,
                    "CN(song)*263@10600L20,264@10657L25,265@10717L24,257@10283L760:LibraryTab.kt#ez61vb");
            // areEqual handles nulls without throwing. For example, with playingSongId "s1" and
            // isPlaying false, song s1 is current but not playing now, and song s2 is neither.
            boolean isCurrent = Intrinsics.areEqual(song.getId(), playingSongId);
            boolean isPlayingNow = isCurrent && isPlaying;
            // Liked status is read from the id collection in the shared UI state, not from the
            // song object itself.
            boolean isLiked = state.getLikedSongIds().contains(song.getId());
            Modifier modifier =
                    LazyItemScope.animateItem$default($this$items, (Modifier) Modifier.Companion, null, null, null, 7,
                            null);
            Function1<String, String> artworkUrlFor = this.artworkUrlFor;
            ComposerKt.sourceInformationMarkerStart(
                    $composer,
                    -0x12991a19,
                    "CC(remember):LibraryTab.kt#9igjgp");
            // changedInstance compares song by identity, so a new but equal SongWithArtist object
            // still rebuilds this callback. The | runs both checks on every pass.
            boolean invalid$iv = $composer.changed(onPlaySong) | $composer.changedInstance(song);
            Object it$iv = $composer.rememberedValue();
            // A fresh action is made on first composition, while the slot is still empty, or after
            // either input changed. Otherwise the stored one is reused.
            if (invalid$iv || it$iv == Composer.Companion.getEmpty()) {
                it$iv = new LibraryTabPlayAction(onPlaySong, song);
                $composer.updateRememberedValue(it$iv);
            }
            Function0<Unit> onPlay = (Function0<Unit>) it$iv;
            ComposerKt.sourceInformationMarkerEnd($composer);
            ComposerKt.sourceInformationMarkerStart(
                    $composer,
                    -0x129912f4,
                    "CC(remember):LibraryTab.kt#9igjgp");
            boolean invalid$iv1 = $composer.changed(onToggleLike) | $composer.changedInstance(song);
            Object it$iv1 = $composer.rememberedValue();
            if (invalid$iv1 || it$iv1 == Composer.Companion.getEmpty()) {
                it$iv1 = new LibraryTabLikeAction(onToggleLike, song);
                $composer.updateRememberedValue(it$iv1);
            }
            Function0<Unit> onLike = (Function0<Unit>) it$iv1;
            ComposerKt.sourceInformationMarkerEnd($composer);
            ComposerKt.sourceInformationMarkerStart(
                    $composer,
                    -0x12990b75,
                    "CC(remember):LibraryTab.kt#9igjgp");
            boolean invalid$iv2 = $composer.changed(onOpenSongMenu) | $composer.changedInstance(song);
            Object it$iv2 = $composer.rememberedValue();
            if (invalid$iv2 || it$iv2 == Composer.Companion.getEmpty()) {
                it$iv2 = new LibraryTabMenuAction(onOpenSongMenu, song);
                $composer.updateRememberedValue(it$iv2);
            }
            Function0<Unit> onMenu = (Function0<Unit>) it$iv2;
            ComposerKt.sourceInformationMarkerEnd($composer);
            SongListItemKt.SongListItem(
                    song,
                    artworkUrlFor,
                    isCurrent,
                    isPlayingNow,
                    isLiked,
                    onPlay,
                    onLike,
                    modifier,
                    null,
                    onMenu,
                    $composer,
                    0x0,
                    0x100);
            $composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }
}
