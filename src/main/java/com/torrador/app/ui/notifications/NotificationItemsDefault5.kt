package com.torrador.app.ui.notifications

import com.torrador.app.notifications.AppNotification

// Default content type for the second notification list: none.
internal val NotificationItemsDefault5 = { _: AppNotification -> null }
