package com.torrador.app.messaging

/** The Discover people page: the typed query and the people whose username matches it. */
data class DiscoverPeopleUiState(
    val query: String = "",
    val people: List<ChatPerson> = emptyList(),
    val isSearching: Boolean = false,
    val errorMessage: String? = null,
)
