package com.torrador.app.ui.notifications

import com.torrador.app.notifications.NotificationFilter

// Default content type for the filter chips: none.
internal val FilterItemsDefault1 = { _: NotificationFilter -> null }
