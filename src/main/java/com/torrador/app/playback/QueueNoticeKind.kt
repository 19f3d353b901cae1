/*
 * Lists the kinds of queue notice that QueueNotices.show can emit.
 */
package com.torrador.app.playback

enum class QueueNoticeKind { PLAYING_NEXT, ADDED_TO_QUEUE, PLAYING_NOW, FAILED, UNPLAYABLE }
