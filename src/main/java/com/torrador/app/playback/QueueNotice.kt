/*
 * Carries a queue notice kind with the id that QueueNotices assigns in sequence.
 */
package com.torrador.app.playback

data class QueueNotice(val id: Long, val kind: QueueNoticeKind)
