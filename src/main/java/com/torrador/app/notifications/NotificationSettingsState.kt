package com.torrador.app.notifications

/** The effective notification settings. */
data class NotificationSettingsState(
    val allEnabled: Boolean = true,
    val bannersEnabled: Boolean = true,
    val enabledSettings: Set<NotificationSetting> = NotificationSetting.entries.toSet(),
) {
    fun isEnabled(setting: NotificationSetting): Boolean = setting in enabledSettings

    /**
     * Whether [kind] is allowed. Takedown, restored and declined-dispute notices
     * always pass; everything else follows the master switch and its settings group.
     */
    fun allows(kind: NotificationKind?): Boolean {
        // Checked before the master switch, so these notices show even when everything is off.
        if (kind == NotificationKind.TAKEDOWN ||
            kind == NotificationKind.RESTORED ||
            kind == NotificationKind.DISPUTE_DECLINED
        ) return true
        if (!allEnabled) return false
        // A null kind matches no group and, like unlisted kinds, passes while the master switch is
        // on.
        val setting = NotificationSetting.entries.firstOrNull { kind in it.kinds }
            ?: return true  // unclassified kinds are never hidden
        return setting in enabledSettings
    }
}
