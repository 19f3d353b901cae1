/*
 * Draws one entry of a lazy list of playlist collaborators with Jetpack Compose. The boxed invoke
 * unboxes its arguments for the typed invoke. The typed invoke folds scope and index change checks
 * into a dirty mask, then either skips the group or builds the row. Building looks up the
 * collaborator at the index and derives the name, avatar URL, status text and pending flag. It
 * hands these, with a remembered remove action, to CollaboratorRow.
 */
package com.torrador.app.ui.library;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import com.torrador.app.playlist.PlaylistCollaborator;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class CollaboratorItem implements Function4 {
    final List items;
    final Function1 avatarUrlFor;
    final Function1 onRemoveCollaborator;

    public CollaboratorItem(List items, Function1 avatarUrlFor, Function1 onRemoveCollaborator) {
        this.items = items;
        this.avatarUrlFor = avatarUrlFor;
        this.onRemoveCollaborator = onRemoveCollaborator;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        // Bit flags telling the composer whether scope and index changed since the last pass
        int dirty;
        // Scope is compared only when the caller left the bits in mask 6 clear. Example: changed
        // 0, scope unchanged and index changed gives dirty 2 | 32 = 34.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // For 34, 34 & 0x93 is 2, not 146, so the first argument is true; it equals 146 only with
        // 2, 16 and 128 set and 1 clear.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // Throws IndexOutOfBoundsException for an index outside items.
            PlaylistCollaborator collaborator = (PlaylistCollaborator) items.get(index);
            composer.startReplaceGroup(-1652563623);
            ComposerKt.sourceInformation(composer,
                    "CN(collaborator)*239@10355L45,231@9748L733:InviteCollaboratorsScreen.kt#ez61vb");
            String username = collaborator.getUsername();
            if (username == null) {
                username = "Someone";
            }
            String avatarPath = collaborator.getAvatarPath();
            // avatarUrlFor is called only for a non-null path; a missing path gives a null URL.
            String avatarUrl = avatarPath != null ? (String) avatarUrlFor.invoke(avatarPath) : null;
            String statusText = collaborator.isAccepted() ? "Can add songs" : "Invited, waiting for an answer";
            boolean isPending = !collaborator.isAccepted();
            ComposerKt.sourceInformationMarkerStart(composer, -2131499750,
                    "CC(remember):InviteCollaboratorsScreen.kt#9igjgp");
            // Both checks run on each pass because | does not short-circuit. The action is rebuilt
            // when either value differs or nothing is stored yet, and is reused otherwise.
            boolean invalid = composer.changed(onRemoveCollaborator) | composer.changed(collaborator);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = new RemoveCollaboratorAction(onRemoveCollaborator, collaborator);
                composer.updateRememberedValue(remembered);
            }
            Function0 onRemoveClick = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Mask 7 marks the three null spec arguments as defaulted, so animateItem uses its
            // default specs.
            InviteCollaboratorsScreenKt.CollaboratorRow(username, avatarUrl, statusText, isPending, onRemoveClick,
                    LazyItemScope.animateItem$default(scope, Modifier.Companion, null, null, null, 7, null),
                    composer, 0, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
