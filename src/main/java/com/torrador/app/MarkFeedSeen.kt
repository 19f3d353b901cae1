package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlinx.coroutines.CoroutineScope

// Coroutine block that marks the feed as seen.
internal fun markFeedSeen(feedViewModel: FeedViewModel): suspend CoroutineScope.() -> Unit = { feedViewModel.markSeen() }
