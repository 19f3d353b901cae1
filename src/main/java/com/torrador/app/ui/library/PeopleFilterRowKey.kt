/*
 * Turns a per-person key function into one that takes a list index and reads items[index].
 */
package com.torrador.app.ui.library

private class PeopleFilterRowKey(
    private val key: (PlaylistPerson) -> Any,
    private val items: List<PlaylistPerson>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
