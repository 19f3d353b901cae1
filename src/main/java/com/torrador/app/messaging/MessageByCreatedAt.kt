/*
 * Orders messages by creation time, earliest first, comparing the values Timestamps.millisForSort
 * gives for createdAt.
 */
package com.torrador.app.messaging

import com.torrador.app.song.Timestamps

internal class MessageByCreatedAt : Comparator<Message> {
    override fun compare(first: Message, second: Message): Int =
        compareValues(
            Timestamps.millisForSort(first.createdAt),
            Timestamps.millisForSort(second.createdAt)
        )
}
