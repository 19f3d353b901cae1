/*
 * Orders people so those with isYou set sort before everyone else.
 */
package com.torrador.app.ui.library

internal class YouFirstComparator : Comparator<PlaylistPerson> {
    override fun compare(a: PlaylistPerson, b: PlaylistPerson): Int = compareValues(b.isYou, a.isYou)
}
