/*
 * Draws one entry of a lazy list of chosen people. For the given index it reads the ChatPerson
 * from items and turns its avatar path into a URL through avatarUrlFor. It then shows the person
 * with PickedChip. The chip's remove callback is an InviteCollaboratorsToggleAction that hands the
 * person to onToggle. That callback is remembered in the composer and rebuilt only when onToggle
 * or the person changes.
 */
package com.torrador.app.ui.library;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import com.torrador.app.messaging.ChatPerson;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class InviteCollaboratorsItemContent implements Function4 {
    private final List<?> items;
    private final Function1<String, String> avatarUrlFor;
    private final Function1<ChatPerson, Unit> onToggle;

    public InviteCollaboratorsItemContent(List<?> items, Function1<String, String> avatarUrlFor,
            Function1<ChatPerson, Unit> onToggle) {
        this.items = items;
        this.avatarUrlFor = avatarUrlFor;
        this.onToggle = onToggle;
    }

    /**
     * This is the entry through the untyped Function4 interface. The index and flag arguments must
     * be Number instances, which are unboxed before the typed invoke runs.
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
        // A parameter is compared only when the caller left its bits clear. The scope adds 0x4 if
        // it changed and 0x2 if not. The index does the same with 0x20 and 0x10.
        if (($changed & 0x6) == 0) {
            $dirty = $dirty | ($composer.changed($this$items) ? 0x4 : 0x2);
        }
        if (($changed & 0x30) == 0) {
            $dirty = $dirty | ($composer.changed(index) ? 0x20 : 0x10);
        }
        // With $changed = 0 and nothing changed, $dirty is 0x12. Since 0x12 & 0x93 is 0x12 and not
        // 0x92, the first argument is true. It can only be false when 0x80 also arrives in
        // $changed.
        if ($composer.shouldExecute(($dirty & 0x93) != 0x92, $dirty & 0x1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                        0x2fd4df92,
                        $dirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            ChatPerson person = (ChatPerson) items.get(index);
            $composer.startReplaceGroup(0x387d9811);
            ComposerKt.sourceInformation(
                    $composer,
                    "CN(person)*160@7061L23,157@6900L265:InviteCollaboratorsScreen.kt#ez61vb");
            String avatarPath = person.getAvatarPath();
            // avatarUrlFor runs only for a non-null path, so a person whose avatar path is null
            // gets a null avatarUrl.
            String avatarUrl = avatarPath != null ? avatarUrlFor.invoke(avatarPath) : null;
            ComposerKt.sourceInformationMarkerStart(
                    $composer,
                    -0x2777bea0,
                    "CC(remember):InviteCollaboratorsScreen.kt#9igjgp");
            // The non-short-circuit | makes both changed calls run on every pass, even when the
            // first already reports a change.
            boolean invalid$iv = $composer.changed(onToggle) | $composer.changed(person);
            Object it$iv = $composer.rememberedValue();
            if (invalid$iv || it$iv == Composer.Companion.getEmpty()) {
                it$iv = (Function0<Unit>) new InviteCollaboratorsToggleAction(onToggle, person);
                $composer.updateRememberedValue(it$iv);
            }
            Function0<Unit> onRemove = (Function0<Unit>) it$iv;
            ComposerKt.sourceInformationMarkerEnd($composer);
            InviteCollaboratorsScreenKt.PickedChip(
                    person,
                    avatarUrl,
                    onRemove,
                    LazyItemScope.animateItem$default($this$items, (Modifier) Modifier.Companion, null, null, null, 7,
                            null),
                    $composer,
                    0x0,
                    0x0);
            $composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }
}
