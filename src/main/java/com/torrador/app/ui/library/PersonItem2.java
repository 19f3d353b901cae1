/*
 * Draws one entry of a lazy list of chat people who can be picked as invitees, with Jetpack
 * Compose. The boxed invoke unboxes its arguments for the typed invoke. The typed invoke folds
 * scope and index change checks into a dirty mask, then either skips the group or builds the row.
 * A built row looks up the person at the index and marks it selected when its id is among the
 * state's selected invitees. It passes the avatar URL function and a remembered TogglePerson3
 * click action to PersonRow.
 */
package com.torrador.app.ui.library;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.torrador.app.messaging.ChatPerson;
import com.torrador.app.playlist.PlaylistUiState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class PersonItem2 implements Function4 {
    final List items;
    final Function1 avatarUrlFor;
    final PlaylistUiState state;
    final Function1 onToggle;

    public PersonItem2(List items, Function1 avatarUrlFor, PlaylistUiState state, Function1 onToggle) {
        this.items = items;
        this.avatarUrlFor = avatarUrlFor;
        this.state = state;
        this.onToggle = onToggle;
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
        // Example: changed 0 with scope unchanged and index changed gives dirty 2 | 32 = 34.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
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
            // Throws IndexOutOfBoundsException for an index outside items and ClassCastException
            // for an entry that is not a ChatPerson.
            ChatPerson person = (ChatPerson) items.get(index);
            composer.startReplaceGroup(1252466489);
            ComposerKt.sourceInformation(composer,
                    "CN(person)*223@9474L23,219@9261L258:InviteCollaboratorsScreen.kt#ez61vb");
            Function1 urlFor = avatarUrlFor;
            // Membership is tested by person id, so entries sharing an id show the same selection.
            boolean isSelected = state.getSelectedInvitees().contains(person.getId());
            ComposerKt.sourceInformationMarkerStart(composer, 1425882047,
                    "CC(remember):InviteCollaboratorsScreen.kt#9igjgp");
            // Both checks run on each pass because | does not short-circuit. A new TogglePerson3
            // is built when either value differs or nothing is stored yet, and the stored one is
            // reused otherwise.
            boolean invalid = composer.changed(onToggle) | composer.changed(person);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = new TogglePerson3(onToggle, person);
                composer.updateRememberedValue(remembered);
            }
            Function0 onClick = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            InviteCollaboratorsScreenKt.PersonRow(person, urlFor, isSelected, onClick, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // Leaves this group's previous output in place.
        composer.skipToGroupEnd();
    }
}
