package com.torrador.app.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.notifications.NotificationFilter
import com.torrador.app.notifications.NotificationsUiState
import com.torrador.app.ui.components.ChoiceChip

// Item content for the filter row: one chip per filter, selected when it is the active one.
internal fun FilterItemsDefault4(
    items: List<NotificationFilter>,
    state: NotificationsUiState,
    onSelectFilter: (NotificationFilter) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
                val filter = items[index]
                ChoiceChip(
                    label = filter.label,
                    selected = state.filter == filter,
                    onClick = { onSelectFilter(filter) },
                )
}
