/*
 * A click action that passes the captured person's id to the toggle callback on each call.
 */
package com.torrador.app.ui.library

import com.torrador.app.messaging.ChatPerson

internal class TogglePerson1(
    private val onToggle: (String) -> Unit,
    private val person: ChatPerson,
) : () -> Unit {
    override fun invoke() {
        onToggle(person.id)
    }
}
