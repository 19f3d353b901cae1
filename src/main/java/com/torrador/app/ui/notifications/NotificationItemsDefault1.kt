package com.torrador.app.ui.notifications

import com.torrador.app.notifications.AppNotification

// Default content type for the first notification list: none.
internal val NotificationItemsDefault1 = { _: AppNotification -> null }
