/*
 * Returns key(items[index]), so each list position maps to its item's key.
 */
package com.torrador.app.ui.library

internal class InviteCollaboratorsKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
